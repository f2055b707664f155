/*
 * Handles a pick from the activation reminder list. The text of the chosen item is matched against
 * localized strings to set the owner's period. The period is then written to the owner's settings
 * together with the time of the choice, and the screen is closed.
 */
package com.quanorix.emswbe.activation.core;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.FinishableScreen;

class ReminderDialogListener implements DialogInterface.OnClickListener {
    private final ActivationReminder owner;
    final ArrayAdapter adapter;
    final FinishableScreen finisher;

    ReminderDialogListener(ActivationReminder owner, ArrayAdapter adapter, FinishableScreen finisher) {
        this.owner = owner;
        this.adapter = adapter;
        this.finisher = finisher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String action = (String) adapter.getItem(which);
        // map the chosen item to a reminder period
        if (owner.context.getString(R.string.RemindMe_1day).equals(action)) {
            this.owner.period = ReminderPeriod.Period1day;
        } else if (owner.context.getString(R.string.RemindMe_In12Hours).equals(action)) {
            this.owner.period = ReminderPeriod.Period12hours;
        } else if (owner.context.getString(R.string.RemindMe_Never).equals(action)) {
            this.owner.period = ReminderPeriod.Never;
        } else {
            this.owner.period = ReminderPeriod.Ignore;
        }

        owner.settings.setString("ACTIVATION_REMINDER_INFO", owner.period.name());
        owner.settings
                .setString("40010021", String.valueOf(System.currentTimeMillis() / 1000));
        finisher.finishMe();
    }
}

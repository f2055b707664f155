/*
 * Decides from saved preferences whether an expiry reminder is due, and can offer a dialog for
 * picking the reminder period. The chosen period is stored under ACTIVATION_REMINDER_INFO and the
 * time of the last reminder under a separate key. shouldRemind reads the period again on each call
 * instead of using the period field.
 */
package com.quanorix.emswbe.activation.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.library.FinishableScreen;
import com.quanorix.emswbe.library.gui.SelectorDialog;

public class ActivationReminder {
	
	final Context context;
	final Preferences settings;
	private final SelectorDialog dialog;
	ReminderPeriod period;
	
	public ActivationReminder(EmsApplication appContext)
	{
		context = appContext;
		// This constructor builds no dialog, so showDialog does nothing on instances created here.
		dialog = null;
		settings = appContext.getSettings();
		// valueOf throws IllegalArgumentException if the stored text is not a ReminderPeriod name.
		period = ReminderPeriod.valueOf(ReminderPeriod.class,settings.getString("ACTIVATION_REMINDER_INFO", "Ignore"));
	}
	
	public ActivationReminder(EmsApplication appContext, Context visualContext, FinishableScreen owner) {
		context = appContext;
		settings = appContext.getSettings();
		period = ReminderPeriod.valueOf(ReminderPeriod.class,settings.getString("ACTIVATION_REMINDER_INFO", "Ignore"));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(appContext, R.array.remindme_options, android.R.layout.simple_spinner_dropdown_item);
		dialog = new SelectorDialog(visualContext);
		dialog.setTitle(visualContext.getString(R.string.ActivationExpire_RemindLater));
		dialog.setSingleChoiceListener(new ReminderDialogListener(this, adapter, owner));
		// Dialog entries follow the order of the remindme_options array; the adapter only serves
		// to load that array.
		for (int i=0; i < adapter.getCount(); i++) dialog.add((String)adapter.getItem(i));
	}

	private boolean isPeriodElapsed(int period) {
		// last reminder time in seconds, -1 if never reminded
		long lastRemind = Long.parseLong(settings.getString("40010021"));
		if (lastRemind == Long.parseLong("-1")) return true;
		// Times are compared in seconds: with a last reminder at 1,000,000 and a 12-hour period of
		// 43,200, a reminder is due from 1,043,200 on.
		return ((System.currentTimeMillis() / 1000) >= (lastRemind + period)) ;
	}

	public void showDialog() {
		if (this.dialog != null) dialog.show();
	}

	public boolean shouldRemind() {
		boolean retVal = true;
		if (settings != null) {
			// Ignore reminds on every call and Never suppresses reminders; any period without its
			// own case also reminds.
			ReminderPeriod period = ReminderPeriod.valueOf(settings.getString("ACTIVATION_REMINDER_INFO", "Ignore"));
			switch (period)
			{
			case Period12hours: 
				retVal = isPeriodElapsed(12 * 60 * 60);
				break;
			case Period1day: 
				retVal = isPeriodElapsed(24 * 60 * 60);
				break;
			case Ignore:
				retVal = true;
				break;
			case Never:
				retVal = false;
				break;
			default:
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	

}

package com.quanorix.emswbe.password;

import android.view.View;

/**
 * Apply button handler: stores the settings and closes the screen, but closes only when storing
 * succeeds.
 */
class SaveAndCloseListener implements View.OnClickListener {
    final PasswordTabActivity activity;

    SaveAndCloseListener(PasswordTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPreviousActivity(true);
    }
}

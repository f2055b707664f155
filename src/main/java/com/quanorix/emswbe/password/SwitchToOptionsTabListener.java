package com.quanorix.emswbe.password;

import android.view.View;

/**
 * Next button handler: switches the activity's tab host to index 1, the options tab, which is
 * added second.
 */
class SwitchToOptionsTabListener implements View.OnClickListener {
    final PasswordTabActivity activity;

    SwitchToOptionsTabListener(PasswordTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.myTabHost.setCurrentTab(1);
    }
}

/*
 * Click handler for the extensions checkbox on the settings screen. It enables or disables all
 * four extension fields to match the checkbox.
 */
package com.quanorix.emswbe.antivirus;

import android.view.View;

class ExtensionsToggleListener implements View.OnClickListener {
    final SettingsTabActivity activity;

    ExtensionsToggleListener(SettingsTabActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.myExtensionDex.setEnabled(activity.myExtensionsEnable.isChecked());
        activity.myExtensionSO.setEnabled(activity.myExtensionsEnable.isChecked());
        activity.myExtensionArchive.setEnabled(activity.myExtensionsEnable.isChecked());
        activity.myExtensionOthers.setEnabled(activity.myExtensionsEnable.isChecked());
        // When the box is checked, readExtensions is called with iOdExtensions. When it is
        // unchecked, iOdExtensions is replaced by the result of setExtensions.
        if (activity.myExtensionsEnable.isChecked()) {
            activity.readExtensions(activity.iOdExtensions);
        } else {
            activity.iOdExtensions = activity.setExtensions();
        }
    }
}

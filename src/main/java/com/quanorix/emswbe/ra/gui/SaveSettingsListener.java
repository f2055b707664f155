/*
 * Saves the settings screen's values through saveSettings, which also closes the screen.
 */
package com.quanorix.emswbe.ra.gui;

import android.view.View;

class SaveSettingsListener implements View.OnClickListener {
	final SettingsRemoteAdminActivity settingsActivity;
	
	SaveSettingsListener(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	
	@Override
	public void onClick(View v) {
		settingsActivity.saveSettings();
	}
}

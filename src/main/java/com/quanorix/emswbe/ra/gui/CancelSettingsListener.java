/*
 * Closes the settings screen without calling saveSettings, so edits made on it are not written to
 * the preferences.
 */
package com.quanorix.emswbe.ra.gui;

import android.view.View;

class CancelSettingsListener implements View.OnClickListener {
	final SettingsRemoteAdminActivity settingsActivity;
	
	CancelSettingsListener(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	
	@Override
	public void onClick(View v) {
		settingsActivity.finish();
	}
}

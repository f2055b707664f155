/*
 * Clears the password field on the first tap so the eight-star mask loaded by init is replaced
 * rather than edited. Both one-shot flags start true and are both reset on that first click, so
 * later taps keep what the user typed.
 */
package com.quanorix.emswbe.ra.gui;

import android.view.View;

class PasswordClickListener implements View.OnClickListener {
	final SettingsRemoteAdminActivity settingsActivity;
	
	PasswordClickListener(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (settingsActivity.myIsFirstTime1) {
			settingsActivity.myIsFirstTime1 = false;
			settingsActivity.m_editPass.setText("");
		}
		if (settingsActivity.myIsFirstTime2) {
			settingsActivity.myIsFirstTime2 = false;
			settingsActivity.m_editPass.setText("");
		}
	}
}

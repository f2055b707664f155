package com.quanorix.emswbe.ra.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the password of the server shown in the form in step with the password field.
 */
class PasswordTextWatcher implements TextWatcher {
	final SettingsRemoteAdminActivity settingsActivity;
	
	PasswordTextWatcher(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		if (settingsActivity.m_last_Position == 0) {
			settingsActivity.m_primary_Password = s.toString();
		}
		else {
			settingsActivity.m_secondary_Password = s.toString();
		}
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

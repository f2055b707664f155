/*
 * Makes the password field editable only while the password check box is checked; the cached and
 * stored password values are not touched.
 */
package com.quanorix.emswbe.ra.gui;

import com.quanorix.emswbe.library.gui.CheckStateChangedListener;

class PassRemoteCheckListener implements CheckStateChangedListener {
	final SettingsRemoteAdminActivity settingsActivity;
	
	PassRemoteCheckListener(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	@Override
	public void onCheckStateChanged(boolean state) {
		settingsActivity.m_editPass.setEnabled(state);
	}
}

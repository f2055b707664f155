/*
 * Enables or disables all remote-admin settings controls as the main enable check box toggles,
 * through setStates. The password field still stays off while password use is unchecked.
 */
package com.quanorix.emswbe.ra.gui;

import com.quanorix.emswbe.library.gui.CheckStateChangedListener;

class MainRemoteCheckListener implements CheckStateChangedListener {
	final SettingsRemoteAdminActivity settingsActivity;
	
	MainRemoteCheckListener(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	@Override
	public void onCheckStateChanged(boolean state) {
		settingsActivity.setStates(state);
	}
}

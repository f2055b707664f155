/*
 * Switches the settings form between the primary and the secondary server. The form has one set of
 * fields, so each choice first copies the fields into the cached values of the server last shown.
 * It then loads the chosen server's cached values into the fields, records the new position and
 * closes the spinner. saveSettings later writes both caches.
 */
package com.quanorix.emswbe.ra.gui;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.library.Tools;

class ServerSpinnerListener implements AdapterView.OnItemClickListener {
	final SettingsRemoteAdminActivity settingsActivity;
	
	ServerSpinnerListener(SettingsRemoteAdminActivity activity) {
		this.settingsActivity = activity;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ak predtym bol vybrany primarny server
		// pri zmene a posuvani medzi serverami, je treba do prislusnych premennych vzdy ulozit zmenene hodnoty
		if (settingsActivity.m_last_Position == 0) {
			settingsActivity.m_primary_Server = settingsActivity.m_editServer.getText().toString();
			settingsActivity.m_primary_Port = settingsActivity.m_editPort.getText().toString();
			// Field text replaces the cached password only when the cache is non-blank and holds
			// no mask; a masked value stays masked, so saveSettings keeps the stored encoded
			// password.
			if (!Tools.isBlank(settingsActivity.m_primary_Password)) {
				if (!settingsActivity.m_primary_Password.contains(settingsActivity.eightStar)) {
					settingsActivity.m_primary_Password = settingsActivity.m_editPass.getText().toString();
				}
			}
			settingsActivity.m_primary_Want_Password = settingsActivity.m_checkPassRemote.isChecked();
		}
		else {
			settingsActivity.m_secondary_Server = settingsActivity.m_editServer.getText().toString();
			settingsActivity.m_secondary_Port = settingsActivity.m_editPort.getText().toString();
			if (!Tools.isBlank(settingsActivity.m_secondary_Password)) {
				if (!settingsActivity.m_secondary_Password.contains(settingsActivity.eightStar)) {
					settingsActivity.m_secondary_Password = settingsActivity.m_editPass.getText().toString();
				}
			}
			settingsActivity.m_secondary_Want_Password = settingsActivity.m_checkPassRemote.isChecked();
		}
		// Stored before the fields are reloaded so the next choice knows which cache the fields
		// belong to.
		settingsActivity.m_last_Position = position;
		if (position == 0) {
			settingsActivity.m_spinnerServer.setSelection(0);
			settingsActivity.m_editServer.setText(settingsActivity.m_primary_Server);
			settingsActivity.m_editPort.setText(settingsActivity.m_primary_Port);
			settingsActivity.m_editPass.setText(settingsActivity.m_primary_Password);
			settingsActivity.m_checkPassRemote.setChecked(settingsActivity.m_primary_Want_Password);
		}
		else {
			// Any non-zero position selects the secondary entry.
			settingsActivity.m_spinnerServer.setSelection(1);
			settingsActivity.m_editServer.setText(settingsActivity.m_secondary_Server);
			settingsActivity.m_editPort.setText(settingsActivity.m_secondary_Port);
			settingsActivity.m_editPass.setText(settingsActivity.m_secondary_Password);
			settingsActivity.m_checkPassRemote.setChecked(settingsActivity.m_secondary_Want_Password);
		}
		// Follows the check box just restored, e.g. a secondary server saved without password use
		// leaves the field disabled.
		if (settingsActivity.m_checkPassRemote.isChecked() == true) {
			settingsActivity.m_editPass.setEnabled(true);
		}
		else {
			settingsActivity.m_editPass.setEnabled(false);
		}
		settingsActivity.m_spinnerServer.dismiss();
		return;
	}
}

/*
 * Edits remote-admin settings for two servers, a refresh interval and a global enable switch. init
 * loads the stored preferences into per-server caches and shows the primary server in the shared
 * fields; ServerSpinnerListener swaps fields and caches as the server changes. saveSettings writes
 * the visible fields for the selected server and the caches for the other, and runs on OK or Back;
 * Cancel does not save. Stored passwords are only ever shown as the eight-star mask.
 */
package com.quanorix.emswbe.ra.gui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.library.gui.RightSpinner;

public class SettingsRemoteAdminActivity extends Activity {
	RightSpinner m_spinnerServer;
	RightSpinner m_spinnerIntervals;
	RightCheckBox m_checkPassRemote;
	RightCheckBox m_checkMainRemote;
	Button m_buttonOk;
	Button m_buttonCancel;
	EditText m_editPass;
	Preferences m_settings;
	EditText m_editServer;
	EditText m_editPort;
	/**
	 * Spinner position whose values fill the shared fields: 0 is primary, any other value
	 * secondary.
	 */
	int m_last_Position = 0;
	boolean myIsFirstTime1 = true;
	boolean myIsFirstTime2 = true;
	/**
	 * Text containing this mask is treated as an unchanged password and is never re-encoded.
	 */
	String eightStar = "********";
	// podporujeme dva servery
	String m_primary_Server;
	String m_primary_Port;
	String m_primary_Password;
	boolean m_primary_Want_Password;
	String m_secondary_Server;
	String m_secondary_Port;
	String m_secondary_Password;
	boolean m_secondary_Want_Password;

	
	private void init() {
		m_checkMainRemote.setChecked(m_settings.getBoolean("a0015", false));
		m_primary_Server = m_settings.getString("400a0000");
		// A missing port defaults to 2222 and is kept as text to match the port field.
		m_primary_Port = "" + m_settings.getInt("a0001", 2222);
		// The stored encoded password is not decoded; only its presence is shown, as the mask, and
		// a blank stored value leaves the cache null.
		if (!Tools.isBlank(m_settings.getString("400a0002"))) {
			m_primary_Password = eightStar;
		}
		m_primary_Want_Password = m_settings.getFlag("a0003");
		
		m_secondary_Server = m_settings.getString("400a000a");
		m_secondary_Port = "" + m_settings.getInt("a000b", 2222);
		if (!Tools.isBlank(m_settings.getString("400a000c"))) {
			m_secondary_Password = eightStar;
		}
		m_secondary_Want_Password = m_settings.getFlag("a000d");
		
		m_editPort.setText(m_primary_Port);
		m_editPass.setText(m_primary_Password);
		m_editServer.setText(m_primary_Server);
		// A stored interval position past the list end falls back to the first entry, e.g. 5 with
		// four entries gives 0.
		int len = m_spinnerIntervals.getCount();
		
		int position = m_settings.getIntOrZero("a0014");
		if (position >= len) {
			position = 0;
		}
		m_spinnerIntervals.setSelection(position);
		// Starts from the primary server's flag, matching the primary values placed in the fields.
		m_checkPassRemote.setChecked(m_settings.getFlag("a0003"));
		
		if (!m_checkPassRemote.isChecked()) {
			m_editPass.setEnabled(false);
		}
		if (!m_checkMainRemote.isChecked()) {
			setStates(false);
		}
	}


	/**
	 * Position 0 of the server spinner writes the fields as primary and the caches as secondary;
	 * any other position does the reverse. The interval is saved in both cases and the activity
	 * closes.
	 */
	final void saveSettings() {
		String server = m_editServer.getText().toString();
		String port = m_editPort.getText().toString();
		int interval = m_spinnerIntervals.getSelectedItemPosition();
		// No selection gives -1, which is stored as 0.
		if (interval < 0) {
			interval = 0;
		}
		int index = m_spinnerServer.getSelectedItemPosition();
		int p;
		// A blank port is stored as 0; other text goes through Integer.parseInt, e.g. "2222" gives
		// 2222, and non-digits throw.
		if (Tools.isBlank(port)) {
			p = 0;
		}
		else {
			p = Integer.parseInt(port);
		}
		m_settings.setBoolean("a0015", m_checkMainRemote.isChecked());
		// edituje primarneho
		if (index == 0) {
			m_settings.setString("400a0000", server);
			m_settings.setInt("a0001", p);
			String passwd = m_editPass.getText().toString();
			
			// A new password is encoded and written only when non-blank and free of the mask;
			// otherwise the stored value is kept.
			if (!Tools.isBlank(passwd) && !passwd.contains(eightStar)) {
				String d = RaWrappers.RAPasswordEncode(passwd);
				m_settings.setString("400a0002", d);
			}
			if (!Tools.isBlank(m_secondary_Password)) {
				if (!m_secondary_Password.contains(eightStar)) {
					String d = RaWrappers.RAPasswordEncode(m_secondary_Password);
					m_settings.setString("400a000c", d);
				}
			}
			m_settings.setBoolean("a0003", m_checkPassRemote.isChecked());
			// ukladat aj sekundarneho servra
			m_settings.setString("400a000a", m_secondary_Server);
			// A blank cached port is stored as 0, like the visible one.
			m_settings.setInt("a000b", Tools.isBlank(m_secondary_Port) ? 0 : Integer.parseInt(m_secondary_Port));
			m_settings.setBoolean("a000d", m_secondary_Want_Password);
		}
		// edituje sekundarneho
		else {
			m_settings.setString("400a0000", m_primary_Server);
			m_settings.setInt("a0001", Tools.isBlank(m_primary_Port) ? 0 : Integer.parseInt(m_primary_Port));
			if (!Tools.isBlank(m_primary_Password)) {
				if (!m_primary_Password.contains(eightStar)) {
					String d = RaWrappers.RAPasswordEncode(m_primary_Password);
					m_settings.setString("400a0002", d);
				}
			}
			m_settings.setBoolean("a0003", m_primary_Want_Password);
			m_settings.setString("400a000a", server);
			m_settings.setInt("a000b", p);
			String passwd = m_editPass.getText().toString();
			if (!Tools.isBlank(passwd)) {
				if (!passwd.contains(eightStar)) {
					String d = RaWrappers.RAPasswordEncode(passwd);
					m_settings.setString("400a000c", d);
				}
			}
			m_settings.setBoolean("a000d", m_checkPassRemote.isChecked());
		}
		m_settings.setInt("a0014", interval);
		finish();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves just like OK, then the default handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.saveSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * The last check keeps the password field off while password use is unchecked, even when
	 * enabling.
	 */
	final void setStates(boolean state) {
		m_editServer.setEnabled(state);
		m_editPort.setEnabled(state);
		m_editPass.setEnabled(state);
		m_checkPassRemote.setEnabled(state);
		m_spinnerServer.setEnabled(state);
		m_spinnerIntervals.setEnabled(state);
		if (state == true) {
			m_spinnerServer.setTextColor(getResources().getColor(R.color.dark_green));
		}
		else {
			m_spinnerServer.setTextColor(Color.GRAY);
		}
		if (!m_checkPassRemote.isChecked()) {
			m_editPass.setEnabled(false);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_remote_admin_layout);
		m_settings = ((EmsApplication) getApplicationContext()).getSettings();
		m_buttonOk = (Button)findViewById(R.id.ButtonRemoteOk);
		m_buttonCancel = (Button)findViewById(R.id.ButtonRemoteCancel);
		m_checkMainRemote = (RightCheckBox)findViewById(R.id.checkBoxEnableRemote);
		m_checkPassRemote = (RightCheckBox)findViewById(R.id.checkBoxRemotePassword);
		m_spinnerServer = (RightSpinner)findViewById(R.id.spinnerServer);
		m_spinnerIntervals = (RightSpinner)findViewById(R.id.spinnerIntervals);
		m_editPass = (EditText)findViewById(R.id.editTextRemotePassword);
		m_editPass.addTextChangedListener(new PasswordTextWatcher(this));
		m_editPass.setOnClickListener(new PasswordClickListener(this));
		m_editServer = (EditText)findViewById(R.id.editTextIp);
		m_editPort = (EditText)findViewById(R.id.editTextPort);
		m_spinnerServer.setListener(new ServerSpinnerListener(this));
		// init runs before the check-box listeners are attached, so setting the initial check
		// states cannot reach MainRemoteCheckListener or PassRemoteCheckListener.
		this.init();
		// listeners
		m_checkMainRemote.setOnCheckStateChangedListener(new MainRemoteCheckListener(this));
		m_checkPassRemote.setOnCheckStateChangedListener(new PassRemoteCheckListener(this));
		m_buttonOk.setOnClickListener(new SaveSettingsListener(this));
		m_buttonCancel.setOnClickListener(new CancelSettingsListener(this));
	}
}

package com.quanorix.emswbe.ra.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote-admin settings are saved (password encoded), Cancel drops changes, an empty host is stored as typed, a blank port as 0. */
@RunWith(RobolectricTestRunner.class)
public class RaSettingsTest {

	@Test
	public void okSavesBothServersAndCancelDropsChanges() {
		Preferences settings = ((EmsApplication) RuntimeEnvironment.getApplication()).getSettings();
		SettingsRemoteAdminActivity a = Robolectric.setupActivity(SettingsRemoteAdminActivity.class);
		a.m_checkMainRemote.setChecked(true);
		a.m_checkPassRemote.setChecked(true);
		a.m_editServer.setText("");
		a.m_editPort.setText("2223");
		a.m_editPass.setText("first");
		// switch to the secondary server and type its password, then back
		ServerSpinnerListener servers = new ServerSpinnerListener(a);
		servers.onItemClick(null, null, 1, 1);
		a.m_editServer.setText("ra.example");
		a.m_editPass.setText("second");
		servers.onItemClick(null, null, 0, 0);
		a.m_spinnerIntervals.setSelection(3);
		a.m_buttonOk.performClick();

		assertTrue(a.isFinishing());
		assertTrue(settings.getBoolean("a0015", false));
		assertEquals("", settings.getString("400a0000"));
		assertEquals(2223, settings.getInt("a0001", 0));
		assertEquals("ra.example", settings.getString("400a000a"));
		assertEquals(2222, settings.getInt("a000b", 0));
		assertEquals(RaWrappers.RAPasswordEncode("first"), settings.getString("400a0002"));
		assertNotEquals("first", settings.getString("400a0002"));
		assertEquals(RaWrappers.RAPasswordEncode("second"), settings.getString("400a000c"));
		assertEquals(3, settings.getInt("a0014", 0));

		SettingsRemoteAdminActivity b = Robolectric.setupActivity(SettingsRemoteAdminActivity.class);
		assertEquals("********", b.m_editPass.getText().toString());
		b.m_editPort.setText("9999");
		b.m_checkMainRemote.setChecked(false);
		b.m_buttonCancel.performClick();
		assertTrue(b.isFinishing());
		assertEquals(2223, settings.getInt("a0001", 0));
		assertTrue(settings.getBoolean("a0015", false));
	}

	@Test
	public void blankPortOfTheOtherServerIsSavedAsZero() {
		SettingsRemoteAdminActivity a = Robolectric.setupActivity(SettingsRemoteAdminActivity.class);
		ServerSpinnerListener servers = new ServerSpinnerListener(a);
		servers.onItemClick(null, null, 1, 1);
		a.m_editPort.setText("");
		servers.onItemClick(null, null, 0, 0);
		a.m_buttonOk.performClick();
		assertTrue(a.isFinishing());
		assertEquals(0, ((EmsApplication) RuntimeEnvironment.getApplication()).getSettings().getInt("a000b", -1));
	}

	@Test
	public void intervalBeyondTheListShowsTheFirst() {
		// 9 is the "not loaded" index RemoteAdminService knows; the list has 9 entries (0..8)
		((EmsApplication) RuntimeEnvironment.getApplication()).getSettings().setInt("a0014", 9);
		SettingsRemoteAdminActivity a = Robolectric.setupActivity(SettingsRemoteAdminActivity.class);
		assertEquals(0, a.m_spinnerIntervals.getSelectedItemPosition());
	}
}

package com.quanorix.emswbe.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audit settings are saved by Done and dropped by Cancel. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditSettingsTest {

	@Test
	public void doneSavesAndCancelDrops() {
		Preferences settings = ((EmsApplication) RuntimeEnvironment.getApplication()).getSettings();
		SettingsTabActivity a = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		a.myDoPeriodicaly.setChecked(true);
		a.myFixAutomatically.setChecked(true);
		a.myPeriodInterval.setSelection(3);
		a.myBatteryTreshold.setSelection(2);
		a.myMaxStoredLogs.setSelection(1);
		ListView items = (ListView) a.findViewById(R.id.listViewAuditOptions);
		items.performItemClick(null, 1, 1);
		shadowOf(a).clickMenuItem(R.id.SecurityAudit_Menu_Settings_Done);
		assertTrue(a.isFinishing());
		assertTrue(settings.getFlag("80000"));
		assertTrue(settings.getFlag("80001"));
		assertEquals(7 * 24 * 3600, settings.getInt("80011", 0));
		assertEquals(2, settings.getInt("80005", 0));
		assertEquals(1, settings.getInt("80002", 0));
		assertFalse(settings.getBoolean("80008", true));
		assertTrue(settings.getBoolean("80007", false));

		SettingsTabActivity b = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		assertTrue(b.myDoPeriodicaly.isChecked());
		b.myDoPeriodicaly.setChecked(false);
		((ListView) b.findViewById(R.id.listViewAuditOptions)).performItemClick(null, 1, 1);
		shadowOf(b).clickMenuItem(R.id.SecurityAudit_Menu_Settings_Cancel);
		assertTrue(b.isFinishing());
		assertTrue(settings.getFlag("80000"));
		assertFalse(settings.getBoolean("80008", true));
	}
}

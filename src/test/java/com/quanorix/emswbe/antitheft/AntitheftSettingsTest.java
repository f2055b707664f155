package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.services.AntitheftService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Antitheft settings and SMS command switches. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftSettingsTest extends AntitheftTestBase {

	@Test
	public void settingsSavedAndServiceRestarted() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.myForceDisableSimMatching.performClick();
		assertEquals(View.GONE, s.myEnableSimMatching.getVisibility());
		shadowOf(s).clickMenuItem(R.id.Antitheft_Menu_Cancel);
		assertFalse(settings.getFlag("70001"));

		s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, s.myEnableSimMatching.getVisibility());
		s.myEnableSimMatching.setChecked(true);
		s.mySmsText.setText("Call me");
		shadowOf(s).clickMenuItem(R.id.Antitheft_Menu_Done);
		assertTrue(settings.getFlag("70002"));
		assertEquals("Call me", settings.getString("40070006"));
		Intent restart = startedService("SETTINGS_CHANGED");
		assertEquals(AntitheftService.class.getName(), restart.getComponent().getClassName());

		SmsCommandsActivity c = Robolectric.buildActivity(SmsCommandsActivity.class).setup().get();
		c.myEnableSmsCmd.setChecked(true);
		c.myEnableSmsRstCmd.setChecked(true);
		shadowOf(c).clickMenuItem(R.id.Antitheft_Menu_Done);
		assertTrue(settings.getFlag("70003") && settings.getFlag("70004"));
	}
}

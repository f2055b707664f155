package com.quanorix.emswbe.update;

import static org.junit.Assert.assertEquals;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antivirus.AvTestBase;
import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.update.virusdb.VirusDbUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The update settings store the chosen period, which the periodic updater then uses; Cancel drops it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSettingsTest extends AvTestBase {

	@Test
	public void periodIsStoredAndUsed() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((RightSpinner) a.findViewById(R.id.spinnerUpdatePeriod)).setSelection(2);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.Update_Menu_Settings_Done));
		assertEquals(2, settings.getIntOrZero("90002"));
		assertEquals(7 * 24 * 3600L, new VirusDbUpdater(app, settings).getPeriod(settings, app));

		SettingsActivity b = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		RightSpinner period = (RightSpinner) b.findViewById(R.id.spinnerUpdatePeriod);
		assertEquals(2, period.getSelectedItemPosition());
		period.setSelection(0);
		b.onOptionsItemSelected(new RoboMenuItem(R.id.Update_Menu_Settings_Cancel));
		assertEquals(2, settings.getIntOrZero("90002"));
	}
}

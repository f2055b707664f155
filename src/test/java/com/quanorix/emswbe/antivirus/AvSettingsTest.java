package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.library.gui.RightSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The three settings tabs save and reload their settings; Cancel drops changes. */
@RunWith(RobolectricTestRunner.class)
public class AvSettingsTest extends AvTestBase {

	private static RightCheckBox box(SettingsTabActivity a, int id) {
		return (RightCheckBox) a.findViewById(id);
	}

	@Test
	public void doneSavesAndCancelDrops() {
		settings.setBoolean("40000", false);
		SettingsTabActivity a = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		box(a, R.id.checkBoxOdHeuristics).setChecked(true);
		((RightSpinner) a.findViewById(R.id.spinnerDefaultAction)).setSelection(1);
		((RightSpinner) a.findViewById(R.id.spinnerArchiveNesting)).setSelection(2);
		box(a, R.id.checkBoxExtensionsEnable).setChecked(true);
		box(a, R.id.checkBoxExtensionDex).setChecked(true);
		box(a, R.id.checkBoxExtensionSO).setChecked(false);
		box(a, R.id.checkBoxExtensionArchives).setChecked(true);
		box(a, R.id.checkBoxEnableOnAccess).setChecked(true);
		((RightSpinner) a.findViewById(R.id.spinnerOnAccessDefaultAction)).setSelection(2);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.Antivirus_Menu_Settings_Done));
		assertTrue(a.isFinishing());
		assertTrue(settings.getFlag("30004"));
		assertEquals(1, settings.getIntOrZero("30007"));
		assertEquals(3, settings.getIntOrZero("30005"));
		assertTrue(settings.getFlag("30008"));
		assertEquals(5, settings.getIntOrZero("30009"));
		assertTrue(settings.getFlag("40000"));
		assertEquals(2, settings.getIntOrZero("40003"));

		SettingsTabActivity b = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		assertTrue(box(b, R.id.checkBoxExtensionArchives).isChecked());
		assertEquals(2, ((RightSpinner) b.findViewById(R.id.spinnerArchiveNesting)).getSelectedItemPosition());
		box(b, R.id.checkBoxOdHeuristics).setChecked(false);
		b.onOptionsItemSelected(new RoboMenuItem(R.id.Antivirus_Menu_Settings_Cancel));
		assertTrue(settings.getFlag("30004"));
		// the cancelled screen closes, so no later Back can save its edits
		assertTrue(b.isFinishing());
	}
}

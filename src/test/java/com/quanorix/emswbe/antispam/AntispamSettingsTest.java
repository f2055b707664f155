package com.quanorix.emswbe.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.RightCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Hidden-number blocking and the known/unknown block sets are saved and reach the filter. */
@RunWith(RobolectricTestRunner.class)
public class AntispamSettingsTest extends AntispamTestBase {

	/** Opens the block set chooser, toggles the given rows and presses Done. */
	static void choose(AntispamSettingsActivity a, int spinner, int... rows) {
		a.findViewById(spinner).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.itemsCollection);
		for (int row : rows) {
			list.getOnItemClickListener().onItemClick(list, null, row, row);
		}
		d.findViewById(R.id.ButtonDone).performClick();
	}

	@Test
	public void savesSettingsThatReachTheFilter() throws Exception {
		contact("Ann", "5550401");
		useRules();
		assertEquals(0, AntispamFilter.rulesList.checkNumber(0, "5550401"));
		AntispamSettingsActivity a = Robolectric.buildActivity(AntispamSettingsActivity.class).setup().get();
		((RightCheckBox) a.findViewById(R.id.checkBlockCLIR)).setChecked(true);
		choose(a, R.id.spinnerKnownContacts, 0);
		choose(a, R.id.spinnerUnknownContacts, 2, 3);
		shadowOf(a).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
		assertTrue(a.isFinishing());
		assertEquals("true true false false false false false true true", settings.getFlag("60000") + " " + settings.getFlag("60002") + " "
				+ settings.getFlag("60003") + " " + settings.getFlag("60004") + " " + settings.getFlag("60005") + " "
				+ settings.getFlag("60006") + " " + settings.getFlag("60007") + " " + settings.getFlag("60008") + " "
				+ settings.getFlag("60009"));
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		licensedReceiver().onReceive(app, sent);
		assertEquals("1 0 1 0", AntispamFilter.rulesList.checkNumber(0, "5550401") + " " + AntispamFilter.rulesList.checkNumber(1, "5550401")
				+ " " + AntispamFilter.rulesList.checkNumber(2, "5550499") + " " + AntispamFilter.rulesList.checkNumber(1, "5550499"));
	}
}

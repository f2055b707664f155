package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.ThreatAction;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.gui.RightSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The threat screen deletes or quarantines a file as chosen, removes an app, and logs each choice. */
@RunWith(RobolectricTestRunner.class)
public class ThreatDecisionTest extends AvTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ConfigEntry threat(String title, int type, String hint) {
		ConfigEntry e = new ConfigEntry(title, "Test.Threat", 0, type, hint, null);
		ScanOnAccess.addNewThreat(app, e);
		return e;
	}

	@Test
	public void choicesAreCarriedOutAndLogged() throws Exception {
		File del = infected(tmp.getRoot(), "del.bin");
		File quar = infected(tmp.getRoot(), "quar.bin");
		threat("package:com.example.bad", ProductInfo.TYPE_OTHER, "package:com.example.bad");
		threat(quar.getPath(), ProductInfo.TYPE_FILE, null);
		threat(del.getPath(), ProductInfo.TYPE_FILE, null);
		Intent i = new Intent(app, OnAccessDlgActivity.class).putExtra("TYPE_SCAN", ScanStateHolder.threatSourceOnAccess);
		ActivityController<OnAccessDlgActivity> c = Robolectric.buildActivity(OnAccessDlgActivity.class, i).setup();

		c.windowFocusChanged(true);
		Dialog d = ShadowDialog.getLatestDialog();
		((RightSpinner) d.findViewById(R.id.spinnerDefaultAction)).setSelection(1);
		d.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
		assertFalse(del.exists());

		c.windowFocusChanged(true);
		((RightSpinner) d.findViewById(R.id.spinnerDefaultAction)).setSelection(0);
		d.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
		assertFalse(quar.exists());
		assertEquals(1, ScanManager.getInstance().getQuarantineItems().size());

		c.windowFocusChanged(true);
		Dialog apk = ShadowDialog.getLatestDialog();
		assertTrue(apk instanceof DlgApkInfected);
		apk.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
		Intent remove = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.example.bad", remove.getDataString());

		ThreatLogEntry log = ThreatLogEntry.create();
		assertTrue(log.openLog());
		int[] actions = new int[3];
		for (int n = 0; n < 3; n++) {
			assertEquals(0, log.readNextThreat());
			actions[n] = log.getAction();
		}
		assertEquals(ThreatAction.ACTION_DELETE, actions[0]);
		assertEquals(ThreatAction.ACTION_QUARANTINE, actions[1]);
	}
}

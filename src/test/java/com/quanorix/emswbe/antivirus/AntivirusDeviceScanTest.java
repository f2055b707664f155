package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.library.gui.RightSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The device scan, with the saved scanner settings, finds the infected file, ending in the threat screen, or
 * with "30000" off in the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusDeviceScanTest extends AvTestBase {

	@Test
	public void deviceScanListsThreatsThenActsPerSettings() throws Exception {
		long start = System.currentTimeMillis() / 1000;
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		File bad = infected(docs, "bad.zip");
		AntivirusActivity a = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);

		list.performItemClick(null, 0, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ScanDialog && progress.isShowing());
		Intent threats = started(OnAccessDlgActivity.class);
		assertEquals(ScanStateHolder.threatSourceOnDemand, threats.getSerializableExtra("TYPE_SCAN"));
		progress.findViewById(R.id.ScanDlgCancel).performClick();
		assertFalse(progress.isShowing());

		// the threat screen quarantines the file and closes the scan log, which keeps its start
		ActivityController<OnAccessDlgActivity> c = Robolectric.buildActivity(OnAccessDlgActivity.class, threats).setup();
		c.windowFocusChanged(true);
		Dialog d = ShadowDialog.getLatestDialog();
		((RightSpinner) d.findViewById(R.id.spinnerDefaultAction)).setSelection(0);
		d.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
		assertFalse(bad.exists());
		c.windowFocusChanged(true);
		assertNotNull(started(LogDetailActivity.class));
		ScanLogEntry log = ScanLogEntry.create();
		assertTrue(log.openChecked(log.getLastScanId()));
		assertEquals(1, log.getQuarantined());
		assertTrue(log.getUtcStart() >= start && log.getUtcStop() >= log.getUtcStart());
		assertEquals(0, log.readNextThreat());
		String threatName = log.getVirusNameText();

		// listing off, action 1 (delete): the file is deleted and the scan log opens
		bad = infected(docs, "bad.zip");
		settings.setBoolean("30000", false);
		settings.setInt("30007", 1);
		idleUntil(() -> ScanStateHolder.getScanFlags() == 0);
		list.performItemClick(null, 0, 0);
		assertNotNull(started(LogDetailActivity.class));
		assertFalse(bad.exists());
		log = ScanLogEntry.create();
		assertTrue(log.openChecked(log.getLastScanId()));
		assertEquals(1, log.getDeleted());
		assertEquals(0, log.readNextThreat());
		assertEquals(threatName, log.getVirusNameText());
	}

	@Test
	public void heuristicsSettingDecidesWhatDeviceScanFinds() throws Exception {
		infected(new File(Environment.getExternalStorageDirectory(), "docs"), "sample.zip", true);
		settings.setBoolean("30000", false);
		settings.setInt("30007", 2);
		AntivirusActivity a = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		ScanLogEntry log = ScanLogEntry.create();
		for (boolean heuristics : new boolean[] { false, true }) {
			settings.setBoolean("30004", heuristics);
			idleUntil(() -> ScanStateHolder.getScanFlags() == 0);
			list.performItemClick(null, 0, 0);
			assertNotNull(started(LogDetailActivity.class));
			assertTrue(log.openChecked(log.getLastScanId()));
			assertEquals(heuristics ? 1 : 0, log.getInfected());
		}
	}
}

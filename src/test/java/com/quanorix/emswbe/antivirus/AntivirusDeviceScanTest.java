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
import com.quanorix.emswbe.library.ConfigEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 2: the device scan finds the infected file, ending in the threat screen, or with "30000" off in the log. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusDeviceScanTest extends AvTestBase {

	@Test
	public void deviceScanListsThreatsThenActsPerSettings() throws Exception {
		File bad = infected(new File(Environment.getExternalStorageDirectory(), "docs"), "bad.bin");
		AntivirusActivity a = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);

		list.performItemClick(null, 0, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ScanDialog && progress.isShowing());
		Intent threats = started(OnAccessDlgActivity.class);
		assertEquals(ScanStateHolder.threatSourceOnDemand, threats.getSerializableExtra("TYPE_SCAN"));
		ConfigEntry threat = ScanStateHolder.pollPendingThreat();
		assertEquals(bad.getPath(), threat.title);
		progress.findViewById(R.id.ScanDlgCancel).performClick();
		assertFalse(progress.isShowing());

		// listing off, action 1 (delete): the file is deleted and the scan log opens
		settings.setBoolean("30000", false);
		settings.setInt("30007", 1);
		idleUntil(() -> ScanStateHolder.getScanFlags() == 0);
		list.performItemClick(null, 0, 0);
		assertNotNull(started(LogDetailActivity.class));
		assertFalse(bad.exists());
		ScanLogEntry log = ScanLogEntry.create();
		assertTrue(log.openChecked(log.getLastScanId()));
		assertEquals(1, log.getDeleted());
		assertEquals(0, log.readNextThreat());
		assertEquals(threat.body, log.getVirusNameText());
	}
}

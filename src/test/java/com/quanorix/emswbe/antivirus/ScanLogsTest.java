package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scan logs screen lists scans and real-time threats; the detail screen shows one scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanLogsTest extends AvTestBase {

	@Test
	public void listsLogsAndShowsDetail() {
		ScanLogEntry scan = ScanLogEntry.create();
		scan.setPaths(new String[] { "/sdcard" });
		scan.setUserName("user");
		scan.openScan();
		scan.setThreatInfo(ScanLogEntry.ACTION_QUARANTINED, 1);
		scan.addThreat("/sdcard/bad.apk", "Test.Threat");
		scan.setUtcStop(scan.getUtcStart() + 3725);
		scan.closeScan(42, 1, 0, 1, 0);
		ThreatLogEntry oa = ThreatLogEntry.create();
		oa.setObjName("/sdcard/Download/x.bin");
		oa.setVirusName("Test.Other");
		oa.addThreat();

		ScanLogsActivity a = Robolectric.buildActivity(ScanLogsActivity.class).setup().get();
		ListView scans = (ListView) a.findViewById(R.id.logsScanListView);
		assertEquals(1, scans.getAdapter().getCount());
		assertEquals(1, ((ListView) a.findViewById(R.id.logsOnAccessListView)).getAdapter().getCount());
		scans.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();

		LogDetailActivity d = Robolectric.buildActivity(LogDetailActivity.class, open).setup().get();
		assertEquals("42", text(d, R.id.textViewLogScanCount));
		assertEquals("1", text(d, R.id.textViewLogInfected));
		assertEquals("1", text(d, R.id.textViewLogQuarantined));
		assertEquals("01:02:05", text(d, R.id.textViewLogScanTime));
		d.findViewById(R.id.tableRowShowHide).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.textViewInfectedList).getVisibility());
		assertTrue(text(d, R.id.textViewInfectedList).contains("/sdcard/bad.apk"));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

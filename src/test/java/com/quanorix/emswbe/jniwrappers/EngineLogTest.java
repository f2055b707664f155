package com.quanorix.emswbe.jniwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineLogTest extends EngineTestBase {

	private void writeScan(String obj) {
		ScanLogEntry log = ScanLogEntry.create();
		log.setUserName("user");
		log.setPaths(new String[] { "/sdcard", "/data" });
		log.setScanner(ThreatLogEntry.LEVEL_THREAT_DEFAULT, 0x10001);
		log.openScan();
		log.setThreatInfo(ScanLogEntry.ACTION_QUARANTINED, 1);
		log.addThreat(obj, "Android/StandIn.Test.A");
		log.closeScan(7, 1, 0, 1, 0);
	}

	@Test
	public void scanLogReadsBackWithItsThreat() {
		writeScan("/sdcard/bad.apk");
		ScanLogEntry log = ScanLogEntry.create();
		assertTrue(log.openChecked(log.getLastScanId()));
		assertEquals("/sdcard|/data", log.getPathText());
		assertEquals(7, log.getTotal());
		assertEquals(0, log.readNextThreat());
		assertEquals("/sdcard/bad.apk", log.getObjNameText());
		assertEquals("Android/StandIn.Test.A", log.getVirusNameText());
		assertEquals(ScanLogEntry.ACTION_QUARANTINED, log.getThreatRecord().action);
		assertTrue(log.readNextThreat() != 0);
		log.closeLogHandle();
	}

	@Test
	public void maxCountPurgesTheOldestScans() {
		assertEquals(0, LogWrappers.LogSetMaxCount(4, 2, 1));
		writeScan("/a");
		writeScan("/b");
		writeScan("/c");
		ScanLogEntry log = ScanLogEntry.create();
		int last = log.getLastScanId();
		assertFalse(log.openChecked(last - 2));
		assertTrue(log.openChecked(last));
		log.closeLogHandle();
	}

	@Test
	public void auditDiskReadsStopAtTheNextSection() {
		AuditLogEntry audit = AuditLogEntry.create();
		audit.openAudit("user", 1, 1);
		audit.setSectionId(5);
		audit.addAuditSection();
		audit.setSectionId(8);
		audit.addAuditSection();
		audit.addProcInfo("app", "/data/app.apk", 3);
		audit.closeAudit();

		AuditLogEntry read = AuditLogEntry.create();
		assertTrue(read.openAuditSection(read.getLastId(5)));
		assertEquals(0, read.readAuditSection());
		assertTrue(read.readAuditDisk() != 0);
		read.rewindRecord();
		assertEquals(0, read.readAuditSection());
		assertEquals(8, read.getSectionId());
		assertEquals(0, read.readAuditProc());
		assertEquals("/data/app.apk", read.getProcPath());
		read.closeLogHandle();
	}
}

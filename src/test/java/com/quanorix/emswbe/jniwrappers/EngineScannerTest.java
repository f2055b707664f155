package com.quanorix.emswbe.jniwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EngineScannerTest extends EngineTestBase {

	@Test
	public void folderScanQueuesTheFileWithTheTestSignature() throws Exception {
		File dir = new File(files, "card");
		File bad = infected(new File(dir, "sub"), "bad.apk");
		infected(dir, "clean.txt").delete();
		new File(dir, "clean.txt").createNewFile();
		final ScannerWrappers scanner = ScannerWrappers.getScannerWrappers();
		final List<String> found = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		assertTrue(scanner.runDemandScanner(new String[] { dir.getPath() }, settings -> {
			for (String o; (o = scanner.nextInfectedObject()) != null;)
				found.add(o + " " + scanner.getThreatName());
			done.countDown();
		}));
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals(2, scanner.getScannedFilesCount());
		assertEquals(1, scanner.getThreatCount());
		assertEquals("[" + bad.getPath() + " Android/StandIn.Test.A]", found.toString());
		assertTrue(!scanner.IsUserCanceled());
	}

	@Test
	public void stoppedScanReportsRunflagZero() throws Exception {
		infected(new File(files, "card"), "bad.apk");
		ScannerWrappers.ScannerSettings settings = ScannerWrappers.getScannerWrappers().getScannerSettings();
		settings.handle = ScannerWrappers.OpenDemandScanHandle();
		ScannerWrappers.StopOnDemandScan(settings.handle);
		ScannerWrappers.StartOnDemandScan(new File(files, "card").getPath().getBytes(), settings);
		assertEquals(0, settings.runflag);
		assertEquals(0, settings.scanned_files);
		ScannerWrappers.CloseDemandScanHandle(settings.handle);
	}

	@Test
	public void heuristicSignaturesNeedHeuristics() throws Exception {
		File f = new File(files, "h.bin");
		java.nio.file.Files.write(f.toPath(), "EMS-STANDIN-HEURISTIC-SAMPLE".getBytes());
		ScannerWrappers.ScannerSettings settings = ScannerWrappers.createScannerSettings();
		assertNull(ScannerWrappers.runScanOneFile(f.getPath(), settings));
		settings.heuristics = 1;
		assertEquals("Android/StandIn.Heuristic.A", ScannerWrappers.runScanOneFile(f.getPath(), settings));
	}
}

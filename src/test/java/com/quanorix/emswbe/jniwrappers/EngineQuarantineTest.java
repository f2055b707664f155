package com.quanorix.emswbe.jniwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EngineQuarantineTest extends EngineTestBase {

	@Test
	public void quarantinedFileIsListedAndRestored() throws Exception {
		File bad = infected(new File(files, "card"), "bad.apk");
		byte[] content = Files.readAllBytes(bad.toPath());
		String entry = new File(files, "q1").getPath();
		assertEquals(0, ScannerWrappers.addQuarantine(bad.getPath(), entry, 1));
		assertFalse(bad.exists());

		ScannerWrappers.QuarantineHeader header = new ScannerWrappers.QuarantineHeader();
		byte[] threat = new byte[ScannerWrappers.MAX_THREAT_LENGTH];
		int[] length = { threat.length };
		assertEquals(0, ScannerWrappers.QuarantineQuery(entry.getBytes(), header, threat, length));
		assertEquals(bad.getPath(), header.srcFile);
		assertEquals(content.length, header.fileSizeLow);
		assertEquals("Android/StandIn.Test.A", new String(threat, 0, length[0]));
		assertTrue(Math.abs(System.currentTimeMillis() - header.fileTime) < 60000);

		assertEquals(0, ScannerWrappers.QuarantineRemove(entry.getBytes(), 0));
		assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(bad.toPath())));
		assertFalse(new File(entry).exists());
	}
}

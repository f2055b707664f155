package com.quanorix.emswbe.jniwrappers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EngineModulesTest extends EngineTestBase {

	@Test
	public void appStartLoadsAllFourModules() {
		assertEquals("1.1", ScannerWrappers.getVirusDbVersion());
		int[] id = new int[1];
		assertEquals(0, LogWrappers.LogGetLastId(LogWrappers.LOG_SCAN_FILE_ID, id));
		// RA module loaded and the app's implementation registered: only the server is missing
		assertEquals(-1, RaWrappers.RAExecute());
	}

	@Test
	public void aMissingModuleFailsWithItsId() {
		new File(files, "log_arm.dll").delete();
		assertEquals(-300, EmsModules.LoadAllModules(files.getPath()));
	}
}

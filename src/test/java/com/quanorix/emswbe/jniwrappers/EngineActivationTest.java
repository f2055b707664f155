package com.quanorix.emswbe.jniwrappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineActivationTest extends EngineTestBase {

	private static int check(String blob) {
		QuarantineEntry entry = new QuarantineEntry();
		entry.fileData = blob.getBytes();
		entry.fileDataSize = entry.fileData.length;
		entry.nameData = "358240051111110".getBytes();
		entry.nameDataSize = entry.nameData.length;
		entry.srcPath = "710";
		return ActivationWrappers.CheckActivationCode(entry);
	}

	@Test
	public void everyLicenceBlobIsRefused() {
		assertEquals(2, check("<REGISTERINGRESPONSE>\n<NODE NAME=\"ErrorCode\" VALUE=\"2\" TYPE=\"DWORD\" />"));
		assertEquals(20, check("user:password 2099-01-01"));
		LogEntryData support = new LogEntryData();
		support.textA = "1234";
		support.textB = "358240051111110";
		support.textC = "26121718";
		assertFalse(ActivationWrappers.CheckSupportData(support) == 0);
	}

	@Test
	public void iceEncryptIsItsOwnInverse() {
		byte[] data = "login".getBytes();
		ActivationWrappers.IceEncrypt(data, 0, data.length);
		assertFalse("login".equals(new String(data)));
		ActivationWrappers.IceEncrypt(data, 0, data.length);
		assertArrayEquals("login".getBytes(), data);
	}
}

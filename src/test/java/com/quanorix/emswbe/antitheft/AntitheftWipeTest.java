package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.ContactsContract;

import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antitheft.sms.CommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Wipe by SMS, and an interrupted wipe resumed by AntitheftService. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftWipeTest extends AntitheftTestBase {

	private File cardFile() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		File f = new File(card, "DCIM/photo.jpg");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f;
	}

	@Test
	public void wipeErasesCardAndConfirms() throws Exception {
		setPassword("Secret1");
		FakeContacts book = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		File photo = cardFile();
		assertEquals(CommandType.Wipe, receive("#RC# wipe Secret1", "+421900111222"));
		assertTrue(lastSms().contains("Confirmed #RC# wipe"));
		assertTrue(idleUntil(() -> !photo.getParentFile().exists() && settings.getIntOrZero("7000a") == 0));
		assertTrue(book.rawIds.isEmpty());
	}

	@Test
	public void serviceResumesUnfinishedWipe() throws Exception {
		File photo = cardFile();
		settings.setInt("7000a", 1);
		Robolectric.buildService(AntitheftService.class).create();
		assertTrue(idleUntil(() -> !photo.exists() && settings.getIntOrZero("7000a") == 0));
		assertFalse(photo.getParentFile().exists());
	}
}

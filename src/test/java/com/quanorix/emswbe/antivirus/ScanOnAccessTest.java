package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Without a licence the receiver does nothing; behind its check, a mounted card is scanned and its threat
 * quarantined per the settings, and an installed package is scanned and offered for removal.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanOnAccessTest extends AvTestBase {

	@Test
	public void cardAndPackageAreScanned() throws Exception {
		settings.setBoolean("40000", true);
		settings.setBoolean("40004", true);
		settings.setBoolean("40001", false);
		settings.setInt("40003", 0);
		File bad = infected(new File(Environment.getExternalStorageDirectory(), "music"), "bad.zip");
		ScanOnAccess receiver = new ScanOnAccess();
		receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		assertFalse(ScanOnAccess.bSdCardThreadRunning);
		assertTrue(bad.exists());

		receiver.mySettings = settings;
		new SdCardScanThread(receiver).run();
		assertTrue(idleUntil(() -> !bad.exists()));
		assertEquals(1, ScanManager.getInstance().getQuarantineItems().size());

		File apk = infected(app.getFilesDir(), "bad.apk");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.bad";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		PackageInstallThread install = new PackageInstallThread(receiver);
		install.setContextAndIntent(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
		install.start();
		assertNotNull(started(OnAccessDlgActivity.class));
		ConfigEntry threat = ScanStateHolder.pollPendingThreat();
		assertEquals(ProductInfo.TYPE_OTHER, threat.priority);
		assertEquals("package:com.example.bad", threat.hint);
		install.looper.quit();
	}
}

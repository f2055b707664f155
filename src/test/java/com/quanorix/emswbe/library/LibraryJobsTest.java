package com.quanorix.emswbe.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.main.IssuesFixActivity;
import com.quanorix.emswbe.main.SecurityIssue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.StubServers;
import stubs.servers.VersionServer;

/** The new-version check and the dial guard. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	@Before
	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	@Test
	public void newVersionIsOfferedAndCanBeIgnored() throws Exception {
		StubServers.start();
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		VersionServer.offer("99.0", "http://dl.example/security.apk");
		boolean[] newer = new boolean[1];
		Thread t = new Thread(() -> newer[0] = new VersionChecker(app).checkVersion());
		t.start();
		t.join(20000);
		assertTrue(newer[0]);
		assertTrue(VersionServer.lastRequest().contains("VALUE=\"1.0\""));
		assertEquals("99.0", app.getSettings().getString("40090007"));

		IssuesFixActivity issues = Robolectric.buildActivity(IssuesFixActivity.class).setup().get();
		android.widget.Adapter rows = ((android.widget.ListView) issues.findViewById(R.id.listViewItemsToFix)).getAdapter();
		String titles = "";
		for (int i = 0; i < rows.getCount(); i++) {
			titles += ((SecurityIssue) rows.getItem(i)).getTitle() + ",";
		}
		assertTrue(titles, titles.contains(app.getString(R.string.UpdateSettings_Version_check_Name)));

		VersionCheckActivity offer = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
		assertTrue(((TextView) offer.findViewById(R.id.textViewInfo)).getText().toString().contains("99.0"));
		offer.findViewById(R.id.buttonNegative).performClick();
		assertTrue(app.getSettings().getFlag("90006"));
		assertEquals(0, SecurityStatusChecker.getInstance(app).getSecurityStatus() & 0x800);
		VersionServer.offer(null, null);
	}

	private static DialChecker dial(String number) {
		return Robolectric.buildActivity(DialChecker.class, new Intent(Intent.ACTION_VIEW, Uri.parse(number))).setup().get();
	}

	@Test
	public void plainNumberIsDialledAndUssdCodeAsksFirst() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "com.example.dialer";
		dialer.activityInfo.name = "com.example.dialer.Dial";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0905123456")), dialer);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:*%2306%23")), dialer);

		DialChecker plain = dial("tel:0905123456");
		Intent call = shadowOf(plain).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(new ComponentName("com.example.dialer", "com.example.dialer.Dial"), call.getComponent());
		assertTrue(plain.isFinishing());

		DialChecker ussd = dial("tel:*%2306%23");
		assertNull(shadowOf(ussd).getNextStartedActivity());
		assertFalse(ussd.isFinishing());
		assertTrue(((TextView) ussd.findViewById(R.id.textThreatFound)).getText().toString().contains("*#06#"));
		ussd.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
		assertEquals("tel:*%2306%23", shadowOf(ussd).getNextStartedActivity().getDataString());
	}
}

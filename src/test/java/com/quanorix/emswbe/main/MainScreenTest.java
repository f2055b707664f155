package com.quanorix.emswbe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.commands.CommandDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start with its main menu, and the EULA on the first start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	static EmsApplication app() {
		return (EmsApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the worker has finished the startup commands. */
	static void awaitReady() throws InterruptedException {
		for (int i = 0; i < 200 && !((CommandDispatcher) app().getCommandRunner()).isReady(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity startMain() throws InterruptedException {
		app().getSettings().setBoolean("1001f", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitReady();
		return main;
	}

	@Test
	public void startShowsMenuWithLicensedItemsDisabled() throws Exception {
		MainActivity main = startMain();
		assertTrue(((CommandDispatcher) app().getCommandRunner()).isReady());
		assertTrue(new File(app().getFilesDir(), "scanner_arm.dll").exists());
		assertTrue(new File(app().getFilesDir(), "esetav_ad.smp").exists());
		MenuItemAdapter menu = main.myItemsAdapter;
		assertEquals(MenuItemType.NotActivatedHeader, ((MenuItem) menu.getItem(0)).getType());
		StringBuilder titles = new StringBuilder();
		for (int i = 1; i < menu.getCount(); i++) {
			MenuItem item = (MenuItem) menu.getItem(i);
			titles.append(item.getTitle()).append(item.isEnabled() ? "+" : "-").append(',');
		}
		assertEquals("Antivirus-,Antispam-,Anti-Theft-,Security Audit-,Update-,Password-,Activation+,Language+,"
				+ "Remote administration+,Help+,Uninstall+,", titles.toString());
	}

	@Test
	public void eulaAcceptStartsServicesAndDeclineCloses() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitReady();
		assertTrue(app().getSettings().getFlag("1001f"));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertFalse(c.get().isFinishing());

		app().getSettings().setBoolean("1001f", false);
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}
}

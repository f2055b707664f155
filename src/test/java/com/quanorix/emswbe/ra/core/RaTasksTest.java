package com.quanorix.emswbe.ra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antispam.AntispamRule;
import com.quanorix.emswbe.antispam.AntispamRulesListManager;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.antitheft.sms.SimCardRecord;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.library.commands.CommandListener;
import com.quanorix.emswbe.ra.gui.RemoteAdminNotifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each task the server hands out is delivered through the engine's upcalls and carried out by the app. */
@RunWith(RobolectricTestRunner.class)
public class RaTasksTest extends RaTestBase {

	private static int lastId(int log) {
		int[] id = new int[1];
		return LogWrappers.LogGetLastId(log, id) == 0 ? id[0] : 0;
	}

	/** Header of a finished scan log entry, or null. */
	private static ScanLogEntry finishedScan(int id) {
		ScanLogEntry log = ScanLogEntry.create();
		if (!log.openChecked(id)) {
			return null;
		}
		log.closeLogHandle();
		return log.getUtcStop() != 0 ? log : null;
	}

	@Test
	public void scanAuditUpdateAndNotifyTasksAreCarriedOut() throws Exception {
		File dir = new File(app.getFilesDir(), "rascan");
		dir.mkdirs();
		Files.write(new File(dir, "clean.txt").toPath(), "nothing here".getBytes());
		File bad = new File(dir, "bad.txt");
		Files.write(bad.toPath(), "EMS-STANDIN-TEST-SIGNATURE".getBytes());
		int scans = lastId(4);
		int audits = lastId(5);
		// what a device has and Robolectric lacks: roaming setting, file-system sizes, Bluetooth, battery and USB state
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		app.getBroadcastFactory().registerReceivers();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
		app.sendBroadcast(new Intent(Intent.ACTION_UMS_DISCONNECTED));
		idleUntil(() -> true);
		settings.setBoolean("30002", true);
		List<Integer> results = new ArrayList<>();
		app.getCommandRunner().registerListener((CommandListener) (id, result, code) -> results.add(id));

		server.scan(0, 7, dir.getPath(), "admin").audit(0, "").update().notify(0x40000000, "Title", "Body").bye();
		assertEquals(0, RaWrappers.RAExecute());
		assertEquals(List.of("DONE 0", "DONE 0", "DONE 0", "DONE 0"), server.answers());
		runStartedServices();

		assertTrue(idleUntil(() -> finishedScan(scans + 1) != null));
		ScanLogEntry log = finishedScan(scans + 1);
		assertEquals(dir.getPath(), log.getPathText());
		assertEquals(7, log.getTaskId());
		assertEquals(3, log.getTotal()); // the app's own package and the two files
		assertEquals(1, log.getQuarantined());
		assertFalse(bad.exists());
		assertEquals(audits + 1, lastId(5));
		assertTrue(idleUntil(() -> results.contains(3)));

		Intent notify = shadowOf(app).getNextStartedActivity();
		RemoteAdminNotifyDialog dialog = Robolectric.buildActivity(RemoteAdminNotifyDialog.class, notify).setup().get();
		TextView title = (TextView) dialog.findViewById(R.id.textTitle);
		assertEquals("Title", title.getText().toString());
		ForegroundColorSpan colour = ((Spanned) title.getText()).getSpans(0, 5, ForegroundColorSpan.class)[0];
		assertEquals(0xf7a131, colour.getForegroundColor() & 0xffffff);
		assertEquals("Body", ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
	}

	@Test
	public void configTaskAppliesPushedSettingsAndLists() throws Exception {
		server.set("a0014", 0, "5")
				.set("4006000a", 1, "Spammer;5551234;BABB")
				.set("4007000f", 1, "Friend;5559876")
				.set("40070010", 1, "356938035643809;310260000000000")
				.config(1).bye();
		assertEquals(0, RaWrappers.RAExecute());
		runStartedServices();

		assertEquals(5, settings.getInt("a0014", 0));
		assertEquals(0, settings.getIntOrZero("6000b"));
		List rules = AntispamRulesListManager.getInstance(app).getSelectedItems();
		assertEquals(1, rules.size());
		AntispamRule rule = (AntispamRule) rules.get(0);
		assertEquals("Spammer", rule.getDisplayName(app).toString());
		assertTrue(!rule.isAllowSms() && rule.isAllowMms() && !rule.isAllowInCall() && !rule.isAllowOutCall());
		List friends = RecipientStore.getInstance(app).getSelectedItems();
		assertEquals("Friend", ((Recipient) friends.get(0)).getDisplayName(app));
		List sims = SimCardManager.getInstance(app).getSelectedItems();
		assertEquals("310260000000000", ((SimCardRecord) sims.get(0)).getImsi());
	}
}

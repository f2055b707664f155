package com.quanorix.emswbe.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antivirus.AvTestBase;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.main.AboutActivity;
import com.quanorix.emswbe.update.action.ActionExecutionException;
import com.quanorix.emswbe.update.virusdb.ReplaceDbAction;
import com.quanorix.emswbe.update.virusdb.VirusDbUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.servers.StubServers;

/**
 * Update now is refused without a licence; the updater behind it fetches update.ver, downloads, checks,
 * swaps in and reloads the newer database (shown in About); a refused download and an up-to-date database give
 * their messages; a swap that fails keeps the old database.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNowTest extends AvTestBase {

	private VirusDbUpdater updater;

	/** Like the update screen, one updater serves every update. */
	private void update(UpdateActivity a, String user, String password) {
		if (updater == null) {
			updater = new VirusDbUpdater(app, settings);
			updater.setHandler(new UpdateMessageHandler(a));
		}
		updater.startUpdate("update-server.example", user, password);
	}

	@Test
	public void updatesDatabaseAndReportsResults() throws Exception {
		StubServers.start();
		UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		((ListView) a.findViewById(R.id.menuListView)).performItemClick(null, 0, 0);
		assertFalse(a.myProgressDlg.isShowing());

		String before = ScannerWrappers.getVirusDbVersion();
		update(a, "", "");
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null));
		Dialog refused = ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.Update_Message_INVALID_LOGIN),
				((TextView) refused.findViewById(R.id.textViewMessage)).getText().toString());
		assertEquals(before, ScannerWrappers.getVirusDbVersion());

		update(a, "user", "secret");
		assertTrue(idleUntil(() -> !before.equals(ScannerWrappers.getVirusDbVersion())));
		String after = ScannerWrappers.getVirusDbVersion();
		assertTrue(settings.getIntOrZero("90004") > 0);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.textViewVersions)).getText().toString().contains(after));

		update(a, "user", "secret");
		assertTrue(idleUntil(() -> a.getString(R.string.Update_Message_DB_UP_TO_DATE).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void failedSwapKeepsTheDatabaseAndIsReported() throws Exception {
		File db = new File(app.getFilesDir(), "esetav_ad.smp");
		byte[] old = Files.readAllBytes(db.toPath());
		ReplaceDbAction replace = new ReplaceDbAction(app);
		try {
			replace.replaceDb(new File(app.getFilesDir(), "missing.up3"));
			fail();
		} catch (ActionExecutionException e) {
			assertEquals(57005, replace.getErrorCode());
		}
		assertArrayEquals(old, Files.readAllBytes(db.toPath()));
	}
}

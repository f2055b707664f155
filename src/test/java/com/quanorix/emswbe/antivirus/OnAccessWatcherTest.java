package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/** A file written into a Download folder is scanned once it settles; reported or acted on per the settings. */
@RunWith(RobolectricTestRunner.class)
public class OnAccessWatcherTest extends AvTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadedThreatIsQuarantinedDeletedOrReported() throws Exception {
		settings.setBoolean("40000", true);
		settings.setBoolean("40001", false);
		settings.setInt("40003", 0);
		File download = new File(tmp.getRoot(), "Download");
		download.mkdirs();
		OnAccessWatcher watcher = new OnAccessWatcher(app);
		// the platform's close-write event (Robolectric's FileObserver reports only create, modify and delete)
		DirectoryObserver observer = new DirectoryObserver(watcher, download.getPath());

		File bad = infected(download, "bad.bin");
		observer.onEvent(FileObserver.CLOSE_WRITE, bad.getName());
		assertTrue(idleUntil(() -> !bad.exists()));
		assertEquals(1, ScanManager.getInstance().getQuarantineItems().size());
		ThreatLogEntry log = ThreatLogEntry.create();
		assertTrue(log.openLog());
		assertEquals(0, log.readNextThreat());
		assertEquals(bad.getPath(), log.readObjNameText());

		// action 1 deletes the file
		settings.setInt("40003", 1);
		File third = infected(download, "third.bin");
		observer.onEvent(FileObserver.CLOSE_WRITE, third.getName());
		assertTrue(idleUntil(() -> !third.exists()));
		assertEquals(1, ScanManager.getInstance().getQuarantineItems().size());

		settings.setBoolean("40001", true);
		File second = infected(download, "second.bin");
		observer.onEvent(FileObserver.CLOSE_WRITE, second.getName());
		assertNotNull(started(OnAccessDlgActivity.class));
		assertEquals(second.getPath(), ScanStateHolder.pollPendingThreat().title);
	}

	@Test
	public void fileQueuedWhileTheScannerTurnsToWaitIsScanned() throws Exception {
		settings.setBoolean("40000", true);
		settings.setBoolean("40001", false);
		settings.setInt("40003", 1);
		File download = new File(tmp.getRoot(), "Download");
		download.mkdirs();
		OnAccessWatcher watcher = new OnAccessWatcher(app);
		DirectoryObserver observer = new DirectoryObserver(watcher, download.getPath());
		Thread scanner = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof PendingScanThread && ((PendingScanThread) t).owner == watcher).findFirst().get();
		assertTrue(idleUntil(() -> scanner.getState() == Thread.State.WAITING));

		File first = infected(download, "first.bin");
		observer.onEvent(FileObserver.CLOSE_WRITE, first.getName());
		assertTrue(idleUntil(() -> scanner.getState() == Thread.State.TIMED_WAITING));
		File second = infected(download, "second.bin");
		synchronized (scanner) {
			// the scanner has deleted the first file and waits for this monitor to go back to sleep
			assertTrue(idleUntil(() -> {
				ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(scanner.getId());
				return !first.exists() && info.getThreadState() == Thread.State.BLOCKED
						&& info.getLockInfo().getIdentityHashCode() == System.identityHashCode(scanner);
			}));
			observer.onEvent(FileObserver.CLOSE_WRITE, second.getName());
		}
		assertTrue(idleUntil(() -> !second.exists()));
	}
}

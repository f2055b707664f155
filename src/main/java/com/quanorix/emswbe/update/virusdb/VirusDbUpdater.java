/*
 * Coordinates virus database updates built from the four update actions, sharing an undo list, a
 * cancel flag and the last-update timestamp with UpdateRunnable. startUpdate runs a pass on a new
 * thread and reports progress through the Handler. updateRevertable runs synchronously with up to
 * three attempts and returns whether the database is current. After a failed action, revertAll
 * undoes the stacked actions in reverse order, and getPeriod supplies the scheduling interval from
 * preferences.
 */
package com.quanorix.emswbe.update.virusdb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.PeriodProvider;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VirusDbUpdater implements PeriodProvider, UpdateCallback {
	Context context;
	final Preferences settings;
	final UpdateAction streamAction;
	final UpdateAction fileAction;
	final UpdateAction replaceAction;
	final UpdateAction metaAction;
	final UpdateTimestamp lastUpdate;

	/**
	 * Actions are appended after they succeed, reverted last-in first-out by revertAll, then
	 * cleared.
	 */
	final List undoStack;
	volatile boolean cancelled;

	int errorCount;

	private Handler handler;
	/**
	 * Static and guarded by the class lock, so only one updateRevertable call runs at a time
	 * across all instances; startUpdate does not check it.
	 */
	private static boolean isRunning = false;
	Thread updateThread = null;
	Thread revertThread = null;
	UpdateRunnable updateRunnable = null;

	public VirusDbUpdater(Context context, Preferences settings) {
		ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
				"Updater.Updater() += entering constructor...");
		errorCount = 0;
		this.context = context;
		this.settings = settings;
		cancelled = false;
		streamAction = new HttpStreamAction(context);
		fileAction = new DownloadAction(context);
		replaceAction = new ReplaceDbAction(context);
		metaAction = new MetaFileAction();
		lastUpdate = new UpdateTimestamp((EmsApplication) context
				.getApplicationContext());
		undoStack = new ArrayList();
		ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
				"Updater.Updater() -= leaving constructor...");
	}

	private boolean isInvalidIndex(List l, int index) {
		return l.size() == 0 || index < 0 || index >= l.size();
	}

	/**
	 * Each revert runs in its own try, so one failure does not stop older actions from being
	 * reverted; the list is cleared even if reverting throws.
	 */
	public void revertAll() {
		try {

			if (undoStack == null || undoStack.size() == 0) {
				return;
			}

			for (int i = undoStack.size() - 1; i >= 0; i--) {
				if (!isInvalidIndex(undoStack, i)) {
					UpdateAction a = (UpdateAction) undoStack.get(i);
					try {
						a.revert();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		undoStack.clear();
	}

	/**
	 * With no handler set, messages are dropped.
	 */
	protected void notifyHandler(int msgID) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(null, msgID));
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void startUpdate(String url, String username, String password) {
		ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
				"Updater.asyncRevertable() += entering method...");
		cancelled = false;
		// The undo list is kept while an earlier pass thread is still alive, so that thread's
		// actions can still be reverted.
		if (revertThread == null || !revertThread.isAlive()) {
			undoStack.clear();
		}
		updateRunnable = new UpdateRunnable(this, url, username, password);

		revertThread = new Thread(updateRunnable, "UpdateRevertableThread");
		revertThread.start();
		ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
				"Updater.asyncRevertable() -= leaving method...");
	}

	public int getErrorCount() {
		return errorCount;
	}

	public boolean updateRevertable(String url, String username, String password) {

		if (url == null || username == null || password == null) {
			return false;
		}

		if (url.length() == 0 || username.length() == 0 || password.length() == 0) {
			return false;
		}

		if (!Tools.isNetworkAvailable(context)) {
			ProtectionFlags.getInstance().sendLog(256, Integer.MIN_VALUE, 50332672,
					"Updater.revertable() == No internet connection available, thus ending the update process");
			return false;
		}

		if (!Tools.isUrlReachable(MetaFileAction.MOBILE_DB_META_URL)) {
			ProtectionFlags
					.getInstance()
					.sendLog(256, Integer.MIN_VALUE, 50332672,
							"Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");

			return false;
		}

		// The check and the set happen under one lock, so two concurrent callers cannot both pass.
		synchronized (VirusDbUpdater.class) {
			if (isRunning) {
				return false;
			} else {
				isRunning = true;
			}
		}

		boolean replaced = false;
		errorCount = 0;
		int tryCount = 0;
		// For example, if the stream action throws on the first try, errorCount becomes 1 and the
		// stack is reverted; a second try that replaces the database breaks out with replaced true
		// and errorCount still 1.
		while (tryCount < 3) {
			tryCount++;
			try {
				URL metaUrl = (URL) metaAction.execute(null);
				if (metaUrl != null) {
					BufferedInputStream in = (BufferedInputStream) streamAction.execute(StreamRequest
							.newRequest(metaUrl, username, password));
					undoStack.add(streamAction);

					File downloadFile = (File) fileAction.execute(DownloadRequest.create(in, settings));
					undoStack.add(fileAction);
					if (downloadFile != null) {
						replaced = ((Boolean) replaceAction.execute(downloadFile)).booleanValue();
						if (replaced) {
							lastUpdate.saveNow();
							break;
						} else { // db replacement failed
							ProtectionFlags
									.getInstance()
									.sendLog(
											256,
											Integer.MIN_VALUE,
											50332672,
											"Updater.revertable() += Error while replacing the virus database with a newer version.");
							undoStack.add(replaceAction);
						}
					}
				} else {
					ProtectionFlags.getInstance().sendLog(
							256,
							Integer.MIN_VALUE,
							50332672,
							"Updater.revertable() += Invalid or corrupted virus database metafile");
					// A null URL with error code 0 means no newer database applies, which counts
					// as success and refreshes the timestamp; any other code ends the loop with
					// false and no retry.
					if (metaAction.getErrorCode() == 0) {
						replaced = true;
						lastUpdate.saveNow();
					} else {
						replaced = false;
					}
					break;
				}

			} catch (Exception e) {
				ProtectionFlags.getInstance().sendLog(256, Integer.MIN_VALUE, 50332672,
						"Updater.revertable() += An Exception has been thrown");
				ProtectionFlags.getInstance().sendLog(
						256,
						Integer.MIN_VALUE,
						50332672,
						"Updater.revertable() == Exception message:" + e.getMessage());
				// Only action failures count toward errorCount and trigger a revert; other
				// exceptions, such as a failed cast, just start the next try.
				if (e instanceof ActionExecutionException) {
					errorCount++;
					revertAll();
				}
				if (LogFile.loggingEnabled) {
					e.printStackTrace();
				}
			}
		}
		// Reached on every path out of the loop, including three failed tries, so the flag is
		// released for the next call.
		synchronized (VirusDbUpdater.class) {
			isRunning = false;
		}
		return replaced;
	}

	@Override
	public long getPeriod(Preferences s, Context ctx) {
		// Reads key 90005 with default 86400, returning -1 when either argument is null;
		// multiplying by 1L widens the int to long.
		return (s == null || ctx == null) ?
				-1 :
				1L * s.getInt("90005", 86400);
	}
}

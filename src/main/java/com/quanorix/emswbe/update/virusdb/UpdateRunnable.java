/*
 * Runs one asynchronous update pass for VirusDbUpdater, reporting each outcome as a message ID
 * through owner.notifyHandler. It checks the network and the metafile URL, then runs the meta,
 * stream, download and replace actions in order. Each completed action is pushed onto
 * owner.undoStack, and owner.cancelled is checked between steps. An ActionExecutionException
 * reports the failing action's error code and reverts everything stacked so far.
 */
package com.quanorix.emswbe.update.virusdb;

import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;

class UpdateRunnable implements Runnable {
	final VirusDbUpdater owner;

	private String username;
	private String password;

	public UpdateRunnable(VirusDbUpdater updater, String url, String username, String password) {
		this.owner = updater;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		// This return happens before the try block, so no -999 end message is sent; returns inside
		// the try still reach the finally.
		if (owner.cancelled) {
			return;
		}

		try {

			if (!Tools.isNetworkAvailable(owner.context)) {
				ProtectionFlags
						.getInstance()
						.sendLog(256, Integer.MIN_VALUE, 50332672,
								"Updater.revertable() == No internet connection available, thus ending the update process");

				int value = 500; // no internet connection
				owner.notifyHandler(value);
				return;
			}

			if (!Tools.isUrlReachable(MetaFileAction.MOBILE_DB_META_URL)) {
				ProtectionFlags.getInstance().sendLog(
						256,
						Integer.MIN_VALUE,
						50332672,
						"Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");

				int value = 508; // metafile not accessible
				owner.notifyHandler(value);
				return;
			}

			URL metaUrl = (URL) owner.metaAction.execute(null);
			if (metaUrl != null) {
				if (owner.cancelled) {
					return;
				}

				BufferedInputStream in = (BufferedInputStream) owner.streamAction.execute(StreamRequest
						.newRequest(metaUrl, username, password));
				// The action is stacked only after execute returns, so an action that throws is
				// not reverted by revertAll.
				owner.undoStack.add(owner.streamAction);

				if (owner.cancelled) {
					return;
				}

				File downloadFile = (File) owner.fileAction.execute(DownloadRequest.create(in, owner.settings));
				owner.undoStack.add(owner.fileAction);
				// The timestamp is saved as soon as a valid file is downloaded, before the
				// database is replaced.
				if (downloadFile != null) {
					// success
					owner.lastUpdate.saveNow();

					if (owner.cancelled) {
						return;
					}

					owner.replaceAction.execute(downloadFile);
					owner.undoStack.add(owner.replaceAction);
				} else {
					// A null file reports the download action's code, such as 507 or -4, without
					// reverting the stack.
					owner.notifyHandler(owner.fileAction.getErrorCode());
				}
			} else {
				// valid, probably current
				owner.lastUpdate.saveNow();
				owner.notifyHandler(owner.metaAction.getErrorCode());
			}
		} catch (ActionExecutionException e) {
			UpdateAction action = e.getAction();

			int value = action.getErrorCode();
			owner.notifyHandler(value);

			if (LogFile.loggingEnabled) {
				Log.e("---UPDATER---", String.valueOf(e.getMessage()));
				Log.d("---UPDATER---", "Performing revert of all actions");
			}

			owner.revertAll();

		} finally {

			// end of execution
			owner.notifyHandler(-999);
		}
	}
}

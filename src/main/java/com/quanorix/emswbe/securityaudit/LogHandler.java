package com.quanorix.emswbe.securityaudit;

import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.securityaudit.audit.LogEntry;

/**
 * Runs on the main thread when the logs are read: fills the list and closes the progress.
 */
class LogHandler extends Handler {
	final AuditLogsActivity activity;

	LogHandler(AuditLogsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.myProgressDlg.dismiss();
		activity.myAdapter.clear();
		LogEntry[] entries = activity.myReadedFromFile;
		// Audits that could not be opened (purged ones) have no entry.
		for (int i = 0; entries != null && i < entries.length; i++) {
			if (entries[i] != null) {
				activity.myAdapter.add(entries[i]);
			}
		}
		activity.myAdapter.notifyDataSetChanged();
	}
}

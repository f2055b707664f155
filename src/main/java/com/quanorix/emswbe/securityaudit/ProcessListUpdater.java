package com.quanorix.emswbe.securityaudit;

import com.quanorix.emswbe.securityaudit.audit.ProcessInfo;

/**
 * Feeds one list of the task manager; the monitor may call it from its own thread.
 */
class ProcessListUpdater implements AuditListener {
	final TaskManagerTabActivity activity;
	final ProcessInfoAdapter adapter;

	ProcessListUpdater(TaskManagerTabActivity activity, ProcessInfoAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void update(final ProcessInfo[] infos) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setItems(infos);
			}
		});
	}
}

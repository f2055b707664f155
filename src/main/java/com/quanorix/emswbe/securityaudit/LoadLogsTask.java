package com.quanorix.emswbe.securityaudit;

/**
 * Reads the list of stored audits off the main thread and tells the screen when done.
 */
class LoadLogsTask implements Runnable {
	final AuditLogsActivity activity;

	LoadLogsTask(AuditLogsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.myReadedFromFile = activity.myLogIO.getItems();
		activity.myProgressHandler.sendEmptyMessage(0);
	}
}

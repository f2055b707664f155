/*
 * Runs one polling pass for a TaskManager, updating the process, service and task listeners in
 * turn. After each stage, a set skipNextUpdate flag is cleared and the pass ends. A complete pass
 * posts message 817246 to the handler if one is set.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.os.Message;

class TaskManagerPoller implements Runnable {

	final TaskManager taskManager;

	TaskManagerPoller(TaskManager taskManager) {
		this.taskManager = taskManager;
	}

	@Override
	public void run() {

		this.taskManager.processListener.update(this.taskManager
				.getRunningProcesses());
		if (this.taskManager.skipNextUpdate) {
			this.taskManager.skipNextUpdate = false;
			return;
		}
		this.taskManager.serviceListener.update(this.taskManager
				.getRunningServices());
		if (this.taskManager.skipNextUpdate) {
			this.taskManager.skipNextUpdate = false;
			return;
		}
		this.taskManager.taskListener.update(this.taskManager.getRunningTasks());
		if (this.taskManager.skipNextUpdate) {
			this.taskManager.skipNextUpdate = false;
			return;
		}

		if (this.taskManager.handler != null) {
			this.taskManager.handler.sendMessage(Message.obtain(null,
					817246));
		}

	}
}

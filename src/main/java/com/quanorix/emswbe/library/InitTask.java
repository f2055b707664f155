/*
 * Runnable that calls the application's performInit; applySettings starts it on a new thread.
 */
package com.quanorix.emswbe.library;

import com.quanorix.emswbe.EmsApplication;

final class InitTask implements Runnable {
	@Override
	public void run() {
		((EmsApplication) EmsApplication.getAppContext()).performInit();
	}
}

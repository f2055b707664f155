/*
 * Runs the connect work off the main thread. After a network check it loads the remote-admin
 * values, runs the native RAExecute call and posts its integer result to the activity's
 * ConnectHandler as the message code.
 */
package com.quanorix.emswbe.ra.gui;

import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.ra.core.RaSettingsInitializer;

class ConnectRunnable implements Runnable {
	final RemoteAdminActivity activity;
	
	ConnectRunnable(RemoteAdminActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void run() {
		if (Tools.isNetworkAvailable(activity)) {
			RaSettingsInitializer.getInstance().initRaValues();
			int result = RaWrappers.RAExecute();
			activity.handler.sendEmptyMessage(result);
		}
	}
}

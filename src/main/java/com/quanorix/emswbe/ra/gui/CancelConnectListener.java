/*
 * Handles the Cancel button of the connect progress dialog. It closes the dialog and flags the
 * activity so the pending connect result is ignored. It then asks RemoteAdminService to stop by
 * starting it with a "STOP" action intent.
 */
package com.quanorix.emswbe.ra.gui;

import android.content.DialogInterface;
import android.content.Intent;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.ra.core.RemoteAdminService;

class CancelConnectListener implements android.content.DialogInterface.OnClickListener {
	final RemoteAdminActivity activity;
	
	CancelConnectListener(RemoteAdminActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.connectCancelled = true;
		EmsApplication app = (EmsApplication) EmsApplication.getAppContext();
		Intent intent = new Intent(app, RemoteAdminService.class);
		intent.setAction("STOP");
		app.startService(intent);
	}
}

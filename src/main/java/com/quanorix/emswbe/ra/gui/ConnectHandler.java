/*
 * Receives the worker thread's connect result on the main thread and reports it. The progress
 * dialog is always dismissed, and the result of a cancelled connect is dropped. Zero shows a
 * success toast and any other code shows an error dialog.
 */
package com.quanorix.emswbe.ra.gui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Tools;

class ConnectHandler extends Handler {
	final RemoteAdminActivity activity;
	
	ConnectHandler(RemoteAdminActivity activity) {
		super();
		this.activity = activity;
	}
	// tato funkcia sa vykoná v hlavnom threade ako výsledok z vykonania kódu, ktorý sa toto vykoná v samostatnom threade
	@Override
	public void handleMessage(Message msg) {
		activity.m_dialog.dismiss();
		if (activity.connectCancelled) {
			activity.connectCancelled = false;
			return;
		}
		if (msg.what == 0) {
			Toast.makeText(activity, activity.getString(R.string.remote_admin_success_body), Toast.LENGTH_LONG).show();
		}
		else {
			int result = msg.what;
			// The numeric result is appended to the title, e.g. a result of 5 gives the header
			// text followed by " 5" with the generic error body; -19 swaps in the init-specific
			// body.
			String title = activity.getString(R.string.isInstalledHeader) + " " + msg.what;
			String body = activity.getString(R.string.remote_admin_error);
			if (result == -19) {
				body = activity.getString(R.string.remote_admin_error_init_body);
			}
			Tools.showCustomDialog(activity, title, body);
		}
	}
}

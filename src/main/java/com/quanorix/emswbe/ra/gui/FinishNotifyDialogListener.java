/*
 * Closes the notification screen when its Done button is pressed.
 */
package com.quanorix.emswbe.ra.gui;

import android.view.View;

class FinishNotifyDialogListener implements View.OnClickListener {
	final RemoteAdminNotifyDialog dialog;
	
	FinishNotifyDialogListener(RemoteAdminNotifyDialog activity) {
		dialog = activity;
	}
	
	
	@Override
	public void onClick(View v) {
		dialog.finish();
	}
}

package com.quanorix.emswbe.securityaudit;

import android.content.DialogInterface;

/**
 * Cancel of the audit progress: closes the dialog and the screen; onPause stops the listening.
 */
class CancelButtonListener implements DialogInterface.OnClickListener {
	final DoSecurityAuditActivity activity;

	CancelButtonListener(DoSecurityAuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}

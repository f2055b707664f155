/*
 * Deletes everything through QuarantineActivity.deleteAll when clicked, then dismisses the
 * AlertDialog it was built with.
 */
package com.quanorix.emswbe.antivirus;

import android.app.AlertDialog;
import android.view.View;

class DeleteAllClickListener implements View.OnClickListener {

	final AlertDialog dialog;
	final QuarantineActivity activity;
	DeleteAllClickListener( QuarantineActivity activity, AlertDialog alert ) { this.activity=activity; dialog=alert; }
	@Override
	public void onClick(View v) {
		activity.deleteAll();
		dialog.dismiss();
	}

}

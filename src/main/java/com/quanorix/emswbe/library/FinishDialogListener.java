/*
 * Dialog button listener that dismisses the dialog and finishes the given activity; the button
 * index argument is not used.
 */
package com.quanorix.emswbe.library;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {

	final Activity activity;

	FinishDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		activity.finish();
	}
}

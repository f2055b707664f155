/*
 * Dialog button listener that ignores which button was pressed, dismisses the dialog and then
 * finishes the activity it was built with.
 */
package com.quanorix.emswbe.library;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	
	FinishActivityClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();		
	}

}

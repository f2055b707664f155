/*
 * Public dialog button listener that dismisses the dialog, then finishes its stored activity,
 * whatever button index it receives.
 */
package com.quanorix.emswbe.library;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnClickListener {

	final Activity activity;
	
	public FinishActivityListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}

/*
 * On any button of the dialog, stores true under setting 1001f, runs the application's
 * performInit, dismisses the dialog and refreshes the main activity by calling onResume directly.
 */
package com.quanorix.emswbe.main;

import android.content.DialogInterface;

import com.quanorix.emswbe.EmsApplication;

//Listener if user accept information
class MainInitDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	MainInitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		activity.mySettings.setBoolean("1001f", true);
		((EmsApplication)activity.getApplication()).performInit();
		dialog.dismiss();

		//Refresh UI
		activity.onResume();
	}
}

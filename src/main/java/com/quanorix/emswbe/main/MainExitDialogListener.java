/*
 * Any button of the dialog finishes the main activity and then dismisses the dialog, whichever
 * button was pressed.
 */
package com.quanorix.emswbe.main;

import android.content.DialogInterface;

//Listener definition
class MainExitDialogListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;

	MainExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override 
	public void onClick(DialogInterface dialog, int which) {

		//Exiting from program
		activity.finish();

		dialog.dismiss();
	}
}

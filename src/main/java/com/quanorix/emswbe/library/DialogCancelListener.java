/*
 * Dialog button listener that runs an optional Command, skipping it when null, then dismisses the
 * dialog.
 */
package com.quanorix.emswbe.library;

import android.content.DialogInterface;

import com.quanorix.emswbe.library.commands.Command;

final class DialogCancelListener implements DialogInterface.OnClickListener {

	private final Command callback;
	
	/**
	 * Creates instance of {@link DialogCancelListener} class.
	 * @param callback
	 */
	DialogCancelListener(Command callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(callback != null) {
			callback.execute();
		}
		// Dismiss comes after the command, whether or not one was given.
		dialog.dismiss();
	}	
}

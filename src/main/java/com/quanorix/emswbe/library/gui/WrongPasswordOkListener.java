package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * OK closes the wrong password dialog.
 */
class WrongPasswordOkListener implements View.OnClickListener {
	final WrongPasswordDialog myDialog;

	WrongPasswordOkListener(WrongPasswordDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		myDialog.dismiss();
	}
}

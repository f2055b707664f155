package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * The unlock button checks the typed password.
 */
class UnlockClickListener implements View.OnClickListener {
	final PasswordGuardDialog myDialog;

	UnlockClickListener(PasswordGuardDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		myDialog.verifyPassword();
	}
}

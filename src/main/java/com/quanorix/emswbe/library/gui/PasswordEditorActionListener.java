package com.quanorix.emswbe.library.gui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key checks the typed password.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	final PasswordGuardDialog myDialog;

	PasswordEditorActionListener(PasswordGuardDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		myDialog.verifyPassword();
		return true;
	}
}

package com.quanorix.emswbe.library.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the unlock button only while some password is typed.
 */
class PasswordTextWatcher implements TextWatcher {
	final PasswordGuardDialog myDialog;

	PasswordTextWatcher(PasswordGuardDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (myDialog.myOkButton != null)
			myDialog.myOkButton.setEnabled(s.toString().trim().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

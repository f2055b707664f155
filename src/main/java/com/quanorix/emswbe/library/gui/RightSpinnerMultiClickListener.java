package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * A tap on the row lets the init listener fill the dialog, then opens it.
 */
class RightSpinnerMultiClickListener implements View.OnClickListener {
	final RightSpinnerMulti mySpinner;

	RightSpinnerMultiClickListener(RightSpinnerMulti spinner) {
		mySpinner = spinner;
	}

	@Override
	public void onClick(View v) {
		if (!mySpinner.isEnabled())
			return;
		if (mySpinner.myClickListener != null)
			mySpinner.myClickListener.onInitBeforeStart(mySpinner.myMultiSelectDlg);
		mySpinner.myMultiSelectDlg.show();
	}
}

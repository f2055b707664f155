package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * A tap on the spinner row opens its selection dialog with the current choice checked.
 */
class RightSpinnerClickListener implements View.OnClickListener {
	final RightSpinner mySpinner;

	RightSpinnerClickListener(RightSpinner spinner) {
		mySpinner = spinner;
	}

	@Override
	public void onClick(View v) {
		if (!mySpinner.isEnabled())
			return;
		mySpinner.dialog.show();
		mySpinner.dialog.setPosition(mySpinner.position);
	}
}

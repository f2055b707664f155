package com.quanorix.emswbe.library.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Default choice handler of RightSpinner: selects the tapped item and closes the dialog.
 */
class RightSpinnerItemListener implements AdapterView.OnItemClickListener {
	final RightSpinner mySpinner;

	RightSpinnerItemListener(RightSpinner spinner) {
		mySpinner = spinner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mySpinner.setSelection(position);
		mySpinner.dismiss();
	}
}

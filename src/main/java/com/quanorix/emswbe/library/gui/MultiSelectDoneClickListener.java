package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * Done hands the selected items to the selection listener and closes the dialog.
 */
class MultiSelectDoneClickListener implements View.OnClickListener {
	final MultiSelectDialog myDialog;

	MultiSelectDoneClickListener(MultiSelectDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (myDialog.myMultiSelectChanged != null)
			myDialog.myMultiSelectChanged.onMultipleSelectionChanged(myDialog.getSelectedItems());
		myDialog.dismiss();
	}
}

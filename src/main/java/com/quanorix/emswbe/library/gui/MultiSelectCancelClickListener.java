package com.quanorix.emswbe.library.gui;

import android.view.View;

import java.util.ArrayList;

/**
 * Cancel closes the dialog, clearing the selection when the dialog is set to.
 */
class MultiSelectCancelClickListener implements View.OnClickListener {
	final MultiSelectDialog myDialog;

	MultiSelectCancelClickListener(MultiSelectDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (myDialog.myDoClearOnCancel)
			myDialog.setSelectedItems(new ArrayList());
		myDialog.dismiss();
	}
}

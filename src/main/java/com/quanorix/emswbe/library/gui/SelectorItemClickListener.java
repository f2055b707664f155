package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * A tap on a row of SelectorDialog tells its single-choice listener the row's position and closes
 * the dialog. The row's tag holds its position.
 */
class SelectorItemClickListener implements View.OnClickListener {
	final SelectorDialog myDialog;

	SelectorItemClickListener(SelectorDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		int position = ((Integer) v.getTag()).intValue();
		myDialog.setPosition(position);
		if (myDialog.myListener != null)
			myDialog.myListener.onClick(myDialog, position);
		myDialog.dismiss();
	}
}

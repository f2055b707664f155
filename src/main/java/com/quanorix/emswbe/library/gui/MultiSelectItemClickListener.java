package com.quanorix.emswbe.library.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row toggles its selection.
 */
class MultiSelectItemClickListener implements AdapterView.OnItemClickListener {
	final MultiSelectDialog myDialog;

	MultiSelectItemClickListener(MultiSelectDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		myDialog.myAdapter.toggle(position);
	}
}

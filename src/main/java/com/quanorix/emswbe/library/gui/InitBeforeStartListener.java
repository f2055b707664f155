package com.quanorix.emswbe.library.gui;

import com.quanorix.emswbe.library.SelectableListView;

/**
 * Called by RightSpinnerMulti before its selection dialog opens, to fill the dialog's list.
 */
public interface InitBeforeStartListener {
	void onInitBeforeStart(SelectableListView listView);
}

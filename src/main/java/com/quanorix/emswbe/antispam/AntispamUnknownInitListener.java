/*
 * Before the unknown-contacts spinner starts, gives it the activity's current unknown list and the
 * positions already marked BLOCK, so it opens showing the stored choices.
 */
package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.SelectableListView;
import com.quanorix.emswbe.library.gui.InitBeforeStartListener;

class AntispamUnknownInitListener implements InitBeforeStartListener {
	final AntispamSettingsActivity activity;

	AntispamUnknownInitListener(AntispamSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInitBeforeStart(SelectableListView mySelectableListView) {
		mySelectableListView.setData(activity.myUnknownSelected);
		mySelectableListView.setSelectedItems(activity
				.filterSelected(activity.myUnknownSelected));
	}
}

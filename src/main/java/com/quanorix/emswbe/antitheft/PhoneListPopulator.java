/*
 * Fills a SelectableListView before it starts. The full phone list, converted by the activity,
 * becomes the data, and the subset returned by filterPhones becomes the initial selection.
 */
package com.quanorix.emswbe.antitheft;

import com.quanorix.emswbe.library.SelectableListView;
import com.quanorix.emswbe.library.gui.InitBeforeStartListener;

class PhoneListPopulator implements InitBeforeStartListener {

	final RecipientEditorBaseActivity activity;
	
	PhoneListPopulator(RecipientEditorBaseActivity self)
	{
		activity = self;
		
	}
	
	@Override
	public void onInitBeforeStart(SelectableListView listView)
	{
		listView.setData(activity.compatibilityConverter(activity.myAllPhones));
		listView.setSelectedItems(activity.filterPhones(activity.myAllPhones));
	}

}

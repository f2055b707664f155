/*
 * Before the known-contacts spinner starts, hands it the activity's current known list and the
 * positions of entries already marked BLOCK, so it opens showing the stored choices.
 */
package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.SelectableListView;
import com.quanorix.emswbe.library.gui.InitBeforeStartListener;

class AntispamKnownInitListener implements InitBeforeStartListener {
    final AntispamSettingsActivity activity;
    AntispamKnownInitListener(AntispamSettingsActivity activity)
    {
       this.activity = activity;
    }       
    @Override
    public void onInitBeforeStart(SelectableListView mySelectableListView) 
    {
    	mySelectableListView.setData(activity.myKnownSelected);
    	mySelectableListView.setSelectedItems(activity.filterSelected(activity.myKnownSelected));
    }       		    	
}

/*
 * Keeps the known-contact block flags in the settings activity in step with a multi-selection
 * spinner. Each change first clears every flag and label to ALLOW, then marks as BLOCK, and
 * relabels, each entry whose name matches a selected item.
 */
package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.gui.MultipleSelectionListener;

import java.util.List;

class AntispamKnownChangeListener implements MultipleSelectionListener {
	final AntispamSettingsActivity activity;
	
    AntispamKnownChangeListener(AntispamSettingsActivity activity)
    {
       this.activity = activity;
    }    
	
	@Override
	public void onMultipleSelectionChanged(List selected_items){
		activity.resetFields(activity.myKnownSelected, activity.myKnownSelections);
		// Entries are matched by the label string held in each Pair's second, not by position, so
		// the index ii finds both the list entry and its label in myKnownSelections.
		for (int jj = 0; jj < selected_items.size(); jj++)					
			for(int ii = 0; ii < activity.myKnownSelected.size(); ii++)						
				if (((String)((Pair)activity.myKnownSelected.get(ii)).second).equals(((Pair)selected_items.get(jj)).second)) {
					((Pair)activity.myKnownSelected.get(ii)).first = 1;
					activity.myKnownSelections[ii].setText(activity.setText(true, (String) ((Pair)selected_items.get(jj)).second));
				}
	}
}

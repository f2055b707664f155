/*
 * Keeps the unknown-contact block flags in the settings activity in step with its multi-selection
 * spinner: each change resets all flags and labels to ALLOW, then marks as BLOCK, and relabels,
 * each entry whose name matches a selected item.
 */
package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.gui.MultipleSelectionListener;

import java.util.List;

class AntispamUnknownChangeListener implements MultipleSelectionListener {
	final AntispamSettingsActivity activity;

	AntispamUnknownChangeListener(AntispamSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onMultipleSelectionChanged(List list) {
		activity.resetFields(activity.myUnknownSelected, activity.myUnknownSelections);
		
		for (int ii = 0; ii < list.size(); ii++) {
			for (int jj = 0; jj < activity.myUnknownSelected.size(); jj++) {
				// Matching is by label string, and index jj locates both the entry and its
				// TextView.
				if (((String) (((Pair) activity.myUnknownSelected.get(jj)).second)).equals(((Pair) list.get(ii)).second)) {
					((Pair) activity.myUnknownSelected.get(jj)).first = 1;
					activity.myUnknownSelections[jj].setText(activity.setText(true, (String) ((Pair) list.get(ii)).second));
				}
			}
		}		
	}
}

/*
 * On an item tap, stores the position in the activity's iLastPos before calling ShowLog with that
 * position.
 */
package com.quanorix.emswbe.antivirus;

import android.view.View;
import android.widget.AdapterView;

class ScanLogsItemClickListener implements AdapterView.OnItemClickListener {

	final ScanLogsActivity activity;
	ScanLogsItemClickListener( ScanLogsActivity activity ) { this.activity=activity; }
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.iLastPos = position;
		activity.ShowLog(position);
	}

}

/*
 * Maps menu rows by position to actions: 0 connects, 1 opens settings, 2 opens help, and any other
 * position is ignored. The positions follow the order initMenu adds its items.
 */
package com.quanorix.emswbe.ra.gui;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final RemoteAdminActivity activity;
	
	MenuItemClickListener(RemoteAdminActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			activity.connect();
			break;
		case 1:
			activity.showSettingsActivity();
			break;
		case 2:
			//open help
			activity.showHelp();
			break;
		default:
			break;
		}
	}
}

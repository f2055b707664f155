/*
 * Opens the entry tapped in the main list: the row index is looked up in myItemsAdapter, cast to
 * MenuItem, and that item shows itself on the activity.
 */
package com.quanorix.emswbe.main;

import android.view.View;
import android.widget.AdapterView;

//define ListView's behavior
class MainItemClickListener implements AdapterView.OnItemClickListener{

	final MainActivity activity;
	MainItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
	
		MenuItem target = (MenuItem) activity.myItemsAdapter.getItem(index);
		target.show(activity);
	}
	
}

/*
 * Turns a tap on a row of the activity's item list into a call to that row's MenuItem.show, with
 * the activity passed in as host.
 */
package com.quanorix.emswbe.antitheft;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.main.MenuItem;

class AntitheftItemClickListener implements AdapterView.OnItemClickListener
{
	final AntitheftActivity activity;
	
	AntitheftItemClickListener(AntitheftActivity self)
	{
		activity = self;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3)
	{
		// The position indexes the activity's adapter directly, and the cast requires every
		// adapter entry to be a MenuItem.
		MenuItem item = (MenuItem)activity.myItemsAdapter.getItem(position);
		item.show(activity);
	}
}

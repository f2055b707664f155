/*
 * Forwards a tap on a list row to the IssueItem at that row's position in the activity's adapter,
 * which then runs its own action against this activity.
 */
package com.quanorix.emswbe.activation.market;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.activation.IssueItem;

class ActivationItemClickListener implements AdapterView.OnItemClickListener {
	
	final MarketActivationActivity activity;
	
	ActivationItemClickListener(MarketActivationActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Every adapter item must be an IssueItem, or this cast throws ClassCastException.
		IssueItem item = (IssueItem) activity.myItemAdapter.getItem(position);
		// The item receives the whole activity rather than the row view.
		item.execute(activity);
	}
}

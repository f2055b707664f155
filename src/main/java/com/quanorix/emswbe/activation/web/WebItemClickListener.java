/*
 * Runs the IssueItem at the tapped position, looked up in the activity's adapter, passing the
 * activity to execute.
 */
package com.quanorix.emswbe.activation.web;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.activation.IssueItem;

class WebItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final WebActivationActivity activationActivity;
	
	WebItemClickListener(WebActivationActivity activity) {
		activationActivity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes myItemAdapter directly, which holds only while that adapter backs
		// the ListView.
		IssueItem item = (IssueItem) activationActivity.myItemAdapter.getItem(position); 
		item.execute(activationActivity);
	}
	
}

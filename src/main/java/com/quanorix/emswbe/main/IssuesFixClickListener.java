/*
 * Click handler that starts IssuesFixActivity from the adapter's context; MenuItemAdapter sets it
 * on the orange and red status headers.
 */
package com.quanorix.emswbe.main;

import android.content.Intent;
import android.view.View;

class IssuesFixClickListener implements View.OnClickListener {

	final MenuItemAdapter adapter;

	IssuesFixClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(adapter.context, IssuesFixActivity.class);
		adapter.context.startActivity(i);
	}
}

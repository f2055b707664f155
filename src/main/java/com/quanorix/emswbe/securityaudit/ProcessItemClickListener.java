package com.quanorix.emswbe.securityaudit;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.securityaudit.audit.ProcessInfo;

/**
 * Ends the package of the clicked process, service or task; the lists are read again after.
 */
class ProcessItemClickListener implements AdapterView.OnItemClickListener {
	final TaskManagerTabActivity activity;
	final ProcessInfoAdapter adapter;

	ProcessItemClickListener(TaskManagerTabActivity activity, ProcessInfoAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.myTaskManager.kill((ProcessInfo) adapter.getItem(position));
	}
}

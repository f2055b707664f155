package com.quanorix.emswbe.securityaudit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the results of the clicked stored audit.
 */
class LogItemClickListener implements AdapterView.OnItemClickListener {
	final AuditLogsActivity activity;
	final Context context;

	LogItemClickListener(AuditLogsActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object entry = activity.myAdapter.getItem(position);
		// The entries are read indexed by audit id minus one.
		for (int i = 0; i < activity.myReadedFromFile.length; i++) {
			if (activity.myReadedFromFile[i] == entry) {
				Intent intent = new Intent(context, DoSecurityAuditActivity.class);
				intent.putExtra("AUDIT_LOG_FILENAME", (CharSequence) String.valueOf(i + 1));
				context.startActivity(intent);
				break;
			}
		}
	}
}

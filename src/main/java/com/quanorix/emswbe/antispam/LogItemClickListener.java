/*
 * Opens the log detail screen when a row is tapped, but only for incoming-SMS entries; taps on
 * other entry types do nothing. The two activity fields come from separate constructor arguments:
 * one reads the adapter, the other launches the intent.
 */
package com.quanorix.emswbe.antispam;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LogItemClickListener implements AdapterView.OnItemClickListener {
	final AntispamLogsActivity logsActivity;
	final AntispamLogsActivity context;

	LogItemClickListener(final AntispamLogsActivity logsActivity, final AntispamLogsActivity context) {
		super();
		this.logsActivity = logsActivity;
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		AntispamLogEntry entry = (AntispamLogEntry) this.logsActivity.myLogItemAdapter.getItem(position);
		if (entry.getType() == AntispamEventType.In_SMS) {
			Intent activity = new Intent(this.context, AntispamLogDetailActivity.class);
			// The receiving activity has to read the phone, date and body under these same key
			// strings.
			activity.putExtra("CONTACT_KEY", entry.getPhone());
			activity.putExtra("DATE_KEY", entry.getDate());
			activity.putExtra("MSGBODY_KEY", entry.getExtra());
			context.startActivity(activity);
		}
	}
}

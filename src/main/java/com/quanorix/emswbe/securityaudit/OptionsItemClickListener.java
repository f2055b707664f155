package com.quanorix.emswbe.securityaudit;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.securityaudit.audit.AuditItem;

/**
 * Switches the clicked audit item on or off; the change is saved with the other settings.
 */
class OptionsItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsTabActivity activity;

	OptionsItemClickListener(SettingsTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AuditItem item = (AuditItem) activity.myAuditItemAdapter.getItem(position);
		item.setEnabled(!item.isEnabled());
		activity.myAuditItemAdapter.notifyDataSetChanged();
	}
}

package com.quanorix.emswbe.securityaudit;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.securityaudit.audit.AuditDetail;

/**
 * Opens the details of the clicked row; rows without details do nothing.
 */
class AuditItemClickListener implements AdapterView.OnItemClickListener {
	final DoSecurityAuditActivity activity;

	AuditItemClickListener(DoSecurityAuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AuditDetail detail = (AuditDetail) activity.myResultAdapter.getItem(position);
		if (detail.getChildren() != null) {
			activity.myResultAdapter.showDetails(detail.getChildren());
		}
	}
}

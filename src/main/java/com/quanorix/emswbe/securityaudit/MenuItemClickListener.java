package com.quanorix.emswbe.securityaudit;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final SecurityAuditActivity activity;

	MenuItemClickListener(SecurityAuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions follow the order initMenu() adds items: 0 do-audit, 1 settings, 2 logs,
		// 3 task manager, 4 help. Others are ignored.
		switch (position) {
		case 0:
			activity.showDoSecurityAuditActivity();
			break;
		case 1:
			activity.showSettingsActivity();
			break;
		case 2:
			activity.showAuditLogsActivity();
			break;
		case 3:
			activity.showTaskManagerActivity();
			break;
		case 4:
			activity.showHelp();
			break;
		default:
			break;
		}
	}
}

package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

/**
 * Yes button of the delete confirmation: removes the selected rule.
 */
class DeleteSelectedConfirmListener implements View.OnClickListener {
	final AlertDialog dialog;
	final AntispamRulesListActivity rulesListActivity;

    DeleteSelectedConfirmListener(final AntispamRulesListActivity rulesListActivity, final AlertDialog dialog)
    {
        super();
		this.rulesListActivity = rulesListActivity;
    	this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
		this.rulesListActivity.deleteSelected();
		dialog.dismiss();
	}
}

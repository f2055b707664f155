/*
 * Click handler that only dismisses its AlertDialog; the stored rules list activity is never used
 * by onClick, so nothing in the list changes.
 */
package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final AlertDialog dialog;
	final AntispamRulesListActivity rulesListActivity;
    DismissDialogListener(final AntispamRulesListActivity rulesListActivity, final AlertDialog dialog)
    {
        super();
		this.rulesListActivity = rulesListActivity;
    	this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

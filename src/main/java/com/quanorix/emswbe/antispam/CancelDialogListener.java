/*
 * Click handler that only closes the AlertDialog it was built with; the rules list activity
 * reference is stored but onClick never reads it.
 */
package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
	final AlertDialog dialog;
	final AntispamRulesListActivity rulesListActivity;
    CancelDialogListener(final AntispamRulesListActivity rulesListActivity, final AlertDialog dialog)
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

/*
 * Confirm handler for clearing all rules: it empties the activity's selection and its rules
 * adapter, raises the ChangesWereMade marker, then closes the dialog.
 */
package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

class ClearRulesConfirmListener implements View.OnClickListener {
	final AlertDialog dialog;
	final AntispamRulesListActivity rulesListActivity;
    ClearRulesConfirmListener(final AntispamRulesListActivity rulesListActivity, final AlertDialog dialog)
    {
        super();
		this.rulesListActivity = rulesListActivity;
    	this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
        this.rulesListActivity.myCollectionHolder.clearSelection();
        this.rulesListActivity.myRulesListAdapter.clear();
        // ChangesWereMade is reached through the class name, so it is static and the marker
        // outlives this activity instance.
        AntispamRulesListActivity.ChangesWereMade = true;
		dialog.dismiss();
	}
}

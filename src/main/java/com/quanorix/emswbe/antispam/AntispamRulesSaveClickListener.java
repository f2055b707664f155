/*
 * Saves the rules adapter's items through the activity's collection operations. When save reports
 * success, it refreshes the adapter, sets the shared ChangesWereMade flag and dismisses the
 * dialog.
 */
package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

class AntispamRulesSaveClickListener implements
                                     View.OnClickListener {

    final AntispamRulesListActivity myActivity;
    final AlertDialog myAlertDialog;

    AntispamRulesSaveClickListener(final AntispamRulesListActivity activity,
                                   final AlertDialog alertDialog) {
        myActivity = activity;
        myAlertDialog = alertDialog;
    }

    @Override
    public void onClick(final View v) {
        //check conditions
        if (myActivity.myCollectionOperations.save(myActivity.myRulesListAdapter.getItems())) {
            // When save returns false, nothing else happens: the dialog stays open, the list is
            // not refreshed and the flag is not set.
            myActivity.myRulesListAdapter.refresh();
            AntispamRulesListActivity.ChangesWereMade = true;
            myAlertDialog.dismiss();
        }
    }
}

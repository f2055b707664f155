/*
 * Click handler that dismisses the given dialog first and then asks the rules list activity to
 * show its delete-selected dialog, so the two dialogs are not shown together.
 */
package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

class AntispamRulesDeleteClickListener implements
                                       View.OnClickListener {

    final AntispamRulesListActivity myActivity;
    final AlertDialog myAlertDialog;

    AntispamRulesDeleteClickListener(final AntispamRulesListActivity activity,
                                     final AlertDialog alertDialog) {
        myActivity = activity;
        myAlertDialog = alertDialog;
    }

    @Override
    public void onClick(final View v) {
        myAlertDialog.dismiss();
        myActivity.showDeleteSelectedDialog();
    }
}

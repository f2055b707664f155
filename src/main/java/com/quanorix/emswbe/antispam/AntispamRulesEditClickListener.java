package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

class AntispamRulesEditClickListener implements
                                     View.OnClickListener {
    final AntispamRulesListActivity myActivity;
    final AlertDialog myAlertDialog;

    AntispamRulesEditClickListener(final AntispamRulesListActivity activity,
                                   final AlertDialog alertDialog) {
        myActivity = activity;
        myAlertDialog = alertDialog;
    }

    @Override
    public void onClick(final View v) {
        // This dialog is closed first, and then the selected rule is opened in the editor.
        myAlertDialog.dismiss();
        myActivity.onEditRuleButtonClicked(v);
    }
}

/*
 * Closes the AlertDialog built by IssueItem.showDialog when that dialog's OK button is clicked.
 */
package com.quanorix.emswbe.activation;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final IssueItem issueItem;
    final AlertDialog dialog;

    DialogDismissListener(IssueItem issueItem, AlertDialog dialog) {
        this.issueItem = issueItem;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The isShowing check makes a repeated click do nothing once the dialog is gone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

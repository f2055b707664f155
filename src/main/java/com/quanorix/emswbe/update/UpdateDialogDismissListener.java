/*
 * Handles the OK button of the error dialog built by UpdateActivity.showErrorDialog. If the dialog
 * is still showing, it is dismissed and a VersionChecker runs, offering its update dialog when
 * checkVersion returns true. A tap on a dialog that is already closed does nothing.
 */
package com.quanorix.emswbe.update;

import android.app.AlertDialog;
import android.view.View;

import com.quanorix.emswbe.library.VersionChecker;

class UpdateDialogDismissListener implements View.OnClickListener {
    final UpdateActivity updateActivity;
    final AlertDialog dialog;

    UpdateDialogDismissListener(UpdateActivity updateActivity, AlertDialog dialog) {
        this.updateActivity = updateActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            VersionChecker vChck = new VersionChecker(updateActivity.getApplicationContext());
            if (vChck.checkVersion()) {
                vChck.showUpdateDialog(updateActivity);

            }
        }
    }
}

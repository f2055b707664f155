/*
 * Click handler that dismisses the AlertDialog passed to its constructor when the attached view is
 * clicked.
 */
package com.quanorix.emswbe.antivirus;

import android.app.AlertDialog;
import android.view.View;

class DismissAlertListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final AlertDialog dialog;

    DismissAlertListener(QuarantineActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}

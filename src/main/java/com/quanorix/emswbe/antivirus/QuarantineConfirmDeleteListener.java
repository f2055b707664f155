/*
 * First-step handler for deleting a quarantined item. It closes the current dialog and asks the
 * activity to show the final delete confirmation for the stored list position.
 */
package com.quanorix.emswbe.antivirus;

import android.app.AlertDialog;
import android.view.View;

class QuarantineConfirmDeleteListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final AlertDialog dialog;
    final int position;

    QuarantineConfirmDeleteListener(QuarantineActivity activity, AlertDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.showReallyDelete(position);
    }
}

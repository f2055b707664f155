/*
 * Handles the Cancel button on the update progress dialog by dismissing the dialog it was attached
 * to.
 */
package com.quanorix.emswbe.update;

import android.content.DialogInterface;

class ProgressCancelListener implements android.content.DialogInterface.OnClickListener {
    final UpdateActivity updateActivity;

    ProgressCancelListener(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

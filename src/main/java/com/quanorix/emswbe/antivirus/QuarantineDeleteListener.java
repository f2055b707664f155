/*
 * Final delete confirmation for one quarantined item. It asks ScanManager to delete the item at
 * its path and, only when that returns 0, removes the item from the activity's list and refreshes
 * the list. The dialog closes either way.
 */
package com.quanorix.emswbe.antivirus;

import android.app.AlertDialog;
import android.view.View;

class QuarantineDeleteListener implements View.OnClickListener {

    final QuarantineActivity activity;
    final int position;
    final AlertDialog dialog;

    QuarantineDeleteListener(QuarantineActivity activity, int position, AlertDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        int status = ScanManager.getInstance().deleteQuarantined(
                ((QuarantineItem) activity.myLogItemAdapter.getItem(position)).path);
        if (0 == status) {
            activity.myLogItemAdapter.remove(activity.myLogItemAdapter.getItem(position));
            activity.myLogItemAdapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}

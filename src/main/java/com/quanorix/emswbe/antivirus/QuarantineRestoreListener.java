/*
 * Final restore confirmation for one quarantined item. It asks ScanManager to restore the item
 * from its path and, only when that returns true, drops the item from the activity's list and
 * refreshes the list. The dialog closes in every case.
 */
package com.quanorix.emswbe.antivirus;

import android.app.AlertDialog;
import android.view.View;

class QuarantineRestoreListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final int position;
    final AlertDialog dialog;

    QuarantineRestoreListener(QuarantineActivity activity, int position, AlertDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        boolean status = ScanManager.getInstance().restoreQuarantined(
                ((QuarantineItem) activity.myLogItemAdapter.getItem(position)).path);
        if (status) {
            activity.myLogItemAdapter.remove(activity.myLogItemAdapter.getItem(position));
            activity.myLogItemAdapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}

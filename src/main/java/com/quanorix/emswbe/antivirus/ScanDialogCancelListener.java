/*
 * Cancel-button handler for ScanDialog that stops whichever scan the dialog is tracking and then
 * closes the dialog.
 */
package com.quanorix.emswbe.antivirus;

import android.util.Log;
import android.view.View;

import com.quanorix.emswbe.LogFile;

class ScanDialogCancelListener implements View.OnClickListener {

    final ScanDialog dialog;

    ScanDialogCancelListener(ScanDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {

        if (LogFile.loggingEnabled) {
            Log.d("Ems", "scan id: " + dialog.scanId);
        }
        // A nonzero scanId marks an on-demand scan, which is stopped by that handle. Zero means a
        // single-file scan, which is stopped and also flagged through ScanTask.scanCancelled.
        if (dialog.scanId != 0) {
            ScanManager.StopOnDemandScan(dialog.scanId);
        } else {
            ScanManager.StopOneFileScan();
            if (dialog.bLocDbgMsg) {
                Log.i("Ems", " ScanDialog onClick bCanceled=" + ScanTask.scanCancelled);
            }
            ScanTask.scanCancelled = true;
            if (dialog.bLocDbgMsg) {
                Log.i("Ems", " ScanDialog onClick bCanceled=" + ScanTask.scanCancelled);
            }
        }
        // The dialog is dismissed on both paths.
        dialog.dismiss();

    }
}

/*
 * Dialog button handler that cancels whichever dialog interface is passed to onClick.
 */
package com.quanorix.emswbe.antivirus;

import android.content.DialogInterface;

class ScanFolderDialogCancelListener implements DialogInterface.OnClickListener {
    final ScanFolderActivity activity;

    ScanFolderDialogCancelListener(ScanFolderActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

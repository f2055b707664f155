package com.quanorix.emswbe.password;

import android.content.DialogInterface;

/**
 * Listener that dismisses the dialog it is attached to
 */
class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final PasswordTabActivity activity;

    DismissDialogListener(PasswordTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog closes; the activity stays open so the input can be corrected.
        dialog.dismiss();
    }
}

/*
 * Receives the activation outcome and updates the ActivationActivity that owns it. Message code 0
 * means success; any other code is an error number. On success it shows the configured toast,
 * re-runs application startup and closes the activity. On failure it re-enables the button and
 * shows an error dialog whose title ends with the code. Both paths set the "10028" preference flag
 * at the end.
 */
package com.quanorix.emswbe.activation;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationException;

/**
 * Handler class which will be notified after activation
 *
 *
 */
class ActivationResultHandler extends Handler {

    final ActivationActivity activity;

    final int messageResId;

    ActivationResultHandler(ActivationActivity activity, int messageResId) {
        super();

        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public void handleMessage(Message msg) {

        // Any non-zero what is treated as an error code; code 7, for example, produces a dialog
        // titled with Activation_FailedDialog_Title followed by " 7".
        if (msg.what == 0) {
            activity.hideProgressDialog();
            Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT).show();
            activity.myActivateButton.setEnabled(true);
            // success -> reset flag "10029" for activation modes 6 and 4
            int activationMode = activity.myActivator.getActivationMode();
            // Only activation modes 6 and 4 clear "10029" on success, and only they consult it on
            // failure below.
            if (activationMode == 6 || activationMode == 4) {
                ((EmsApplication) activity.getApplicationContext()).getSettings().setBoolean("10029", false);
            }

            activity.refreshMainActivity();
            ((EmsApplication) activity.getApplication()).performInit();
            activity.myCommandRunner.executeCommand(3);
            activity.finish();
        } else {
            activity.hideProgressDialog();
            activity.myActivateButton.setEnabled(true);

            int activationMode = activity.myActivator.getActivationMode();
            // For modes 6 and 4 with "10029" set, a fixed market error text replaces the per-code
            // message from ActivationException.
            if (activationMode == 6 || activationMode == 4)
                if (((EmsApplication) activity.getApplicationContext()).getSettings().getFlag("10029"))
                    activity.showErrorDialog(
                            activity.getResources().getString(R.string.Activation_FailedDialog_Title) + " " + msg.what,
                            activity.getResources().getString(R.string.ActivationErrorMarket_01));
                else
                    activity.showErrorDialog(
                            activity.getResources().getString(R.string.Activation_FailedDialog_Title) + " " + msg.what,
                            ActivationException.getErrorMessage(activity, msg.what));
            else
                activity.showErrorDialog(
                        activity.getResources().getString(R.string.Activation_FailedDialog_Title) + " " + msg.what,
                        ActivationException.getErrorMessage(activity, msg.what));
        }
        ((EmsApplication) activity.getApplicationContext()).getSettings().setBoolean("10028", true);
    }
}

/*
 * Turns each update result code in msg.what into feedback on UpdateActivity. It first dismisses
 * the progress dialog, then chooses a reaction: -999 shows nothing, 0 reports the database as
 * already up to date, each listed error code opens an error dialog whose title ends in the code,
 * and any other value reports success. Both success paths also run a version check that may offer
 * an update dialog.
 */
package com.quanorix.emswbe.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.VersionChecker;

class UpdateMessageHandler extends Handler {
    final UpdateActivity updateActivity;

    UpdateMessageHandler(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }


    @Override
    public void handleMessage(Message msg) {
        try {
            // The dismissal has its own try so that a failure here, such as a dialog whose window
            // is gone, does not stop the result from being reported.
            updateActivity.myProgressDlg.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (msg.what) {
            // -999 only closes the progress dialog, with no toast and no dialog.
            case -999:
                // nothing to report
                break;
            // 0 shows a short up-to-date toast and then runs the version check.
            case 0:
                Toast.makeText(updateActivity.getApplicationContext(),
                        updateActivity.getResources().getString(
                                R.string.Update_Message_DB_UP_TO_DATE),
                        Toast.LENGTH_SHORT).show();
                VersionChecker vChck = new VersionChecker(
                        updateActivity.getApplicationContext());
                if (vChck.checkVersion()) {
                    vChck.showUpdateDialog(updateActivity);
                }
                break;
            // Switch matching does not depend on where the default branch sits. It catches only
            // codes not listed elsewhere, such as 1 or 42, and treats them as a successful update.
            default:
                Toast.makeText(updateActivity.getApplicationContext(),
                        updateActivity.getResources().getString(
                                R.string.Update_Message_AllOk),
                        Toast.LENGTH_SHORT).show();
                VersionChecker vChck2 = new VersionChecker(
                        updateActivity.getApplicationContext());
                if (vChck2.checkVersion()) {
                    vChck2.showUpdateDialog(updateActivity);
                }
                break;
            // Each error case builds the title as the dialog title string followed by the code,
            // e.g. the title text plus "-2". The message comes from a string chosen by the code.
            // Error paths run no version check here, but the dialog's OK button does.
            case -2:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(-2),
                                updateActivity
                                        .getString(R.string.Update_Message_DB_REQUIRES_OLDER_PRG));
                break;
            case -1:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(-1),
                                updateActivity
                                        .getString(R.string.Update_Message_DB_REQUIRES_NEWER_PRG));
                break;
            case -3:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(-3),
                                updateActivity
                                        .getString(R.string.Update_Message_DB_NOT_OPENED));
                break;
            // Codes 506, 507 and 508 select the invalid-metafile, invalid-login and
            // inaccessible-database messages respectively.
            case 506:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(506),
                                updateActivity
                                        .getString(R.string.Update_Message_INVALID_METAFILE));
                break;
            case 507:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(507),
                                updateActivity
                                        .getString(R.string.Update_Message_INVALID_LOGIN));
                break;
            // 57005 maps to the generic unknown-error message.
            case 57005:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(57005),
                                updateActivity
                                        .getString(R.string.Update_Message_UNKNOWN_Error));
                break;
            case 508:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(508),
                                updateActivity
                                        .getString(R.string.Update_Message_DB_INACCESSIBLE));
                break;
            // 500 reuses a message string from the activation screens rather than an
            // update-specific one.
            case 500:
                updateActivity
                        .showErrorDialog(
                                updateActivity,
                                updateActivity
                                        .getString(R.string.Update_Message_Dialog_Title)
                                        + String.valueOf(500),
                                updateActivity
                                        .getResources().getString(R.string.ActivationErrorOther_00));
                break;
        }

    }
}

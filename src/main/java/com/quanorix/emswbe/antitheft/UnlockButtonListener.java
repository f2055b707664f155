/*
 * Handles the unlock button on the lock screen. The trimmed text unlocks if it passes the stored
 * password check or counts as an activation code, and an activation code also resets the password.
 * Unlocking writes two settings, clears PhoneLocker's lock, dismisses the second dialog and
 * finishes the hosting LockActivity. Each miss raises tryCount and reveals more help step by step.
 * A PasswordManagerException leads to a password reset and one more check.
 */
package com.quanorix.emswbe.antitheft;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

class UnlockButtonListener implements View.OnClickListener {
    /**
     * The dialog that holds the entered text, the try counter and the help views.
     */
    final LockingDialog dialog;
    /**
     * Dismissed on unlock, alongside finishing the activity.
     */
    final LockingDialog secondDialog;

    UnlockButtonListener(LockingDialog self, LockingDialog secondary) {
        dialog = self;
        secondDialog = secondary;
    }

    @Override
    public void onClick(View v) {
        // Null or empty text does nothing and does not count as a try; text of only spaces passes
        // this check and is trimmed to empty below.
        if ((dialog.myUnlockText == null) || ("".equals(dialog.myUnlockText))) {
        } else {
            try {
                dialog.myUnlockText = dialog.myUnlockText.trim();
                // With ||, the activation code is checked only when the password check fails.
                if (PasswordManager.init(dialog.myContext).checkPassword(dialog.myUnlockText)
                        || Tools.checkActivationCode(dialog.myContext, dialog.myUnlockText)) {
                    dialog.setIsLocked(false);

                    // Checked again because the condition above does not tell which test passed;
                    // only a matching activation code resets the stored password.
                    if (Tools.checkActivationCode(dialog.myContext, dialog.myUnlockText)) {
                        PasswordManager.init(dialog.myContext).reset();
                    }

                    // Both settings are written before PhoneLocker is cleared. The cast below
                    // requires myContext to be the LockActivity hosting this dialog.
                    dialog.mySettings.setInt("70000", 0);
                    dialog.mySettings.setBoolean("70005", false);
                    PhoneLocker.setLocked(false);
                    secondDialog.dismiss();
                    ((LockActivity) dialog.myContext).finish();
                } else {
                    // Grows by one per wrong entry and is not reset in this method; the input
                    // field is cleared for the next try.
                    ++dialog.tryCount;
                    dialog.myUnlockCode.getText().clear();

                    // Help builds up with each miss: from the 2nd the reminder text if one is
                    // stored, from the 3rd the reset-by-SMS text, from the 4th the support button.
                    // For example, tryCount 3 shows the first two.
                    if (dialog.tryCount > 1) {
                        String passwordHash = PasswordManager.init(dialog.myContext).getPasswordHash();
                        // Shown only when the stored value is non-blank.
                        if (passwordHash != null && passwordHash.trim().length() > 0) {
                            TextView textViewReminderPhrase = (TextView) dialog
                                    .findViewById(R.id.textViewReminderPhrase);
                            textViewReminderPhrase.setVisibility(View.VISIBLE);
                            textViewReminderPhrase.setText(PasswordManager.init(dialog.myContext).getPasswordHash());
                        }

                        if (dialog.tryCount > 2) {
                            TextView textViewResetPassText = (TextView) dialog.findViewById(R.id.textViewResetPassText);
                            // Both branches build text of the same shape: part one, the SMS
                            // command prefix, a space, the reset command, then part two. Whether
                            // feature 3 is active picks which pair of parts is used.
                            if (FeatureChecker.isFeatureActive(3)) {
                                textViewResetPassText.setText(dialog.myContext.getResources().getString(
                                        R.string.ERA_WrongPassword_Dialog_RestorePassPartOne)
                                        + dialog.myContext.getResources().getString(R.string.Antitheft_SMS_CMD_prefix)
                                        + " "
                                        + dialog.myContext.getResources().getString(R.string.Antitheft_SMS_CMD_ResetPsswd)
                                        + dialog.myContext.getResources().getString(
                                        R.string.ERA_WrongPassword_Dialog_RestorePassPartTwo));
                            } else {
                                textViewResetPassText.setText(dialog.myContext.getResources().getString(
                                        R.string.WrongPassword_Dialog_RestorePassPartOne)
                                        + dialog.myContext.getResources().getString(R.string.Antitheft_SMS_CMD_prefix)
                                        + " "
                                        + dialog.myContext.getResources().getString(R.string.Antitheft_SMS_CMD_ResetPsswd)
                                        + dialog.myContext.getResources().getString(
                                        R.string.WrongPassword_Dialog_RestorePassPartTwo));
                            }
                            textViewResetPassText.setVisibility(View.VISIBLE);
                        }

                        if (dialog.tryCount > 3) {
                            // The keyboard is hidden only once, on exactly the 4th miss, so it is
                            // left as is on later misses.
                            if (dialog.tryCount == 4) {
                                InputMethodManager manager = (InputMethodManager) dialog.myContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow(dialog.myUnlockCode.getWindowToken(), 0);
                            }
                            TextView requestResultTextView = (TextView) dialog.findViewById(R.id.textViewRequestResult);
                            dialog.buttonSupportRequest.setVisibility(View.VISIBLE);
                            requestResultTextView.setVisibility(View.VISIBLE);

                            // A disabled button means a request was already sent, so the success
                            // text is shown again.
                            if (!dialog.buttonSupportRequest.isEnabled()) {
                                requestResultTextView.setText(dialog.myContext.getResources().getString(
                                        R.string.FeedBack_Success));
                            }
                        }
                    }
                }
            } catch (PasswordManagerException pe) {
                // The error is reported with its message and stack trace text before the reset
                // below.
                ProtectionFlags.getInstance().sendLog(4, -1073741824,
                        50332928,
                        "LockDialog.LockingDialog.buttonListener().catch+=" + pe.getMessage());
                ProtectionFlags.getInstance().sendLog(4, -1073741824,
                        50332928,
                        "LockDialog.LockingDialog.buttonListener().printStackTrace+="
                                + ProtectionFlags.stackTraceToString(pe.getStackTrace()));
                if (LogFile.loggingEnabled)
                    Log.d("EMS_ANTITHEFTLockingDialog", String.valueOf(pe.getMessage()));

                try {
                    // After the reset the same text is checked again; if it now passes, the same
                    // unlock steps as in the main branch run.
                    PasswordManager.init(dialog.myContext).reset();
                    if (PasswordManager.init(dialog.myContext).checkPassword(dialog.myUnlockText)) {
                        dialog.setIsLocked(false);
                        dialog.mySettings.setInt("70000", 0);
                        dialog.mySettings.setBoolean("70005", false);
                        PhoneLocker.setLocked(false);
                        secondDialog.dismiss();
                        ((LockActivity) dialog.myContext).finish();
                    }
                } catch (PasswordManagerException e) {
                    // A second failure is only printed, and only when logging is on; the screen
                    // stays locked.
                    if (LogFile.loggingEnabled)
                        e.printStackTrace();
                }
            }
        }
    }
}

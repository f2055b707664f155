package com.quanorix.emswbe.antitheft.sms;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.LockActivity;
import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Handles ResetPwd commands and passes others to the successor. Without a successor, other
 * commands are dropped without error.
 */
public class SmsResetPassCommandHandler extends SmsCommandHandler {

    final Context context;
    final Preferences settings;

    public SmsResetPassCommandHandler(SmsCommandHandler successor, Application application) {
        super(successor);

        context = application;

        settings = ((EmsApplication) application).getSettings();
    }

    @Override
    public void handle(
            CommandType commandType, String confirmationCode, String confirmationRecipient, String passwordFromSms)
            throws UnknownCommandException {
        SmsCommandHandler successor = this.getParent();
        if (commandType != CommandType.ResetPwd) {
            // pass on to successor
            if (successor != null) {
                successor.handle(commandType, confirmationCode, confirmationRecipient, passwordFromSms);
                return;
            }
        } else {
            try {
                // Reset password
                PasswordManager.init(context).restorePassword();
                Tools.notifySettingsChanged(context);

                // Send notification to close possibly opened Lock activities
                Intent lockIntent = new Intent(context, LockActivity.class);
                // The "LOCKING_CLOSE" action asks any LockActivity already shown to close.
                lockIntent.setAction("LOCKING_CLOSE");
                // NEW_TASK is required because the context is the Application, not an Activity.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);

                // Recalculate security status
                SecurityStatusChecker checker = SecurityStatusChecker.getInstance((EmsApplication) context.getApplicationContext());
                // Called for its side effect of recalculating the status; the result is not used.
                checker.getSecurityStatus();

                // Start main activity
                Intent i = new Intent(context, MainActivity.class);
                i.setAction("RECHECK_ACTIVATION");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                // send out the confirm SMS
                String confirmCode = context.getString(R.string.Antitheft_SMS_CMD_prefix) + " "
                        + context.getString(R.string.Antitheft_SMS_CMD_ResetPsswd);
                // The confirmation goes out last and only for recipients of two or more
                // characters. Any earlier exception skips it.
                if ((confirmationRecipient != null) && (confirmationRecipient.length() > 1)) {
                    forwardToRecipientsWith(
                            confirmCode,
                            "",
                            RecipientFactory.createRecipient("sms", confirmationRecipient),
                            context);
                }
            } catch (Exception ex) {
                // Failures are only logged. Steps already done are not undone.
                ProtectionFlags.getInstance().sendLog(
                        4,
                        -1073741824,
                        50332928,
                        "SMSResetPassCommand.handleRequest().catch+=" + ex.getMessage());
                ProtectionFlags.getInstance().sendLog(
                        4,
                        -1073741824,
                        50332928,
                        "SMSResetPassCommand.handleRequest().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

                if (LogFile.loggingEnabled) {
                    Log.e("Ems", String.valueOf(ex.getMessage()));
                }
                if (LogFile.loggingEnabled) {
                    ex.printStackTrace();
                }
            }
        }
    }
}

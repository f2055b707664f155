package com.quanorix.emswbe.antitheft.sms;

import android.app.Application;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Chain handler that acts only on Wipe commands and passes all others to its successor.
 */
public class SmsWipeCommandHandler extends SmsCommandHandler {
    private final ContactSyncer unknownHandler;
    private final Application application;

    public SmsWipeCommandHandler(SmsCommandHandler successor, Application application) {
        super(successor);

        this.application = application;

        // This log is sent on every construction, before any command arrives.
        ProtectionFlags.getInstance().sendLog(
                4,
                268435456,
                50332928,
                "SMSWipeCommandHandler.HandleRequest().IsFroyo+=NO");
        unknownHandler = new ContactSyncer(application);
    }

    @Override
    public void handle(
            CommandType commandType, String confirmationCode, String confirmationRecipient, String passwordFromSms)
            throws UnknownCommandException {
        SmsCommandHandler successor = getParent();
        // A non-Wipe command with no successor is dropped without error.
        if (commandType != CommandType.Wipe) {
            // pass on to successor
            if (successor != null) {
                successor.handle(commandType, confirmationCode, confirmationRecipient, passwordFromSms);
                return;
            }
        } else {
            // we know how to handle it, let's go
            try {
                if (LogFile.loggingEnabled) {
                    Log.d("Ems", "Handling an SMS Wipe command.");
                }
                Preferences preferences = ((EmsApplication) application).getSettings();
                // The "7000a" setting lets the clear run at most once. It is set to 1 only after
                // clear() returns.
                if (preferences.getIntOrZero("7000a") == 0) {
                    unknownHandler.clear();
                    preferences.setInt("7000a", 1);
                }
                String confirmCode = application.getString(R.string.Antitheft_SMS_CMD_prefix) + " "
                        + application.getString(R.string.Antitheft_SMS_CMD_Wipe);
                // send out the confirm SMS
                if ((confirmationRecipient != null) && (confirmationRecipient.length() > 1)) {
                    forwardToRecipientsWith(
                            confirmCode,
                            "",
                            RecipientFactory.createRecipient("sms", confirmationRecipient),
                            application);
                }
            } catch (Exception ex) {
                // If the wipe step threw before the flag was set, the same clear is attempted
                // again here.
                Preferences preferences = ((EmsApplication) application).getSettings();
                if (preferences.getIntOrZero("7000a") == 0) {
                    unknownHandler.clear();
                    preferences.setInt("7000a", 1);
                }

                ProtectionFlags.getInstance().sendLog(
                        4,
                        -1073741824,
                        50332928,
                        "SMSWipeCommandHandler.HandleRequest().catch+=" + ex.getMessage());
                ProtectionFlags.getInstance().sendLog(
                        4,
                        -1073741824,
                        50332928,
                        "SMSWipeCommandHandler.HandleRequest().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

                if (LogFile.loggingEnabled) {
                    Log.d("EMS_ANTITHEFT", String.valueOf(ex.getMessage()));
                }
                if (LogFile.loggingEnabled) {
                    ex.printStackTrace();
                }
            }
        }
    }

}

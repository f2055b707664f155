package com.quanorix.emswbe.antitheft.sms;

import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;
import com.quanorix.emswbe.library.ProtectionFlags;

/**
 * Last handler of the chain. It has no successor and always throws UnknownCommandException, so
 * every command that reaches it is reported to the caller as unknown.
 */
public class SmsUnknownCommandHandler extends SmsCommandHandler {

    @Override
    public void handle(
            CommandType commandType, String confirmationCode, String confirmationRecipient, String passwordFromSms)
            throws UnknownCommandException {
        // this is the last handler for the chain of responsibility pattern
        if (LogFile.loggingEnabled) {
            Log.d("Ems", "Unknown SMS has been received, all previous handling attemps have failed.");
        }
        ProtectionFlags.getInstance().sendLog(
                4,
                0,
                50332928,
                "SMSUnknownCommandHandler.handleRequest() += Unknown SMS has been received, all previous handling attemps have failed.");
        throw new UnknownCommandException();
    }
}

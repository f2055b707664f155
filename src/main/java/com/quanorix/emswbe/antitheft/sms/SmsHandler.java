/*
 * Routes an incoming SMS to the command handler chain and reports whether it was a recognised
 * command. onEvent must supply the handler before handleRequest is called; otherwise the handler
 * field is null. Nothing in this class changes the enabled flag after the constructor sets it.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.util.Log;

import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;
import com.quanorix.emswbe.library.AntiTheftCallback;

public class SmsHandler implements AntiTheftCallback {

    private boolean enabled;
    private SmsCommandHandler handler;

    public SmsHandler() {
        this.enabled = true;
    }

    @Override
    public void onEvent(SmsCommandHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean handleRequest(CommandType commandId, String from, String to, String body) {
        if (!enabled) {
            Log.d("EMS_ANTITHEFT_SmsHandler", "SMS handling disabled , so no handling at all");
            return false;
        }

        try {
            // The call returns normally only when a handler in the chain processed the command.
            // Any exception other than UnknownCommandException reaches the caller.
            handler.handle(commandId, from, to, body);
            Log.d("EMS_ANTITHEFT_SmsHandler", "SMS sent for handling was a SMS command and was handled");
            return true;
        } catch (UnknownCommandException e) {
            Log.d("EMS_ANTITHEFT_SmsHandler", "SMS sent for handling was either a malformed SMS command or was not a command at all.");
            return false;
        }
    }
}

package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;
import com.quanorix.emswbe.library.ProtectionFlags;

/**
 * Handles Location commands and passes every other command type to the parent; with no parent,
 * other commands are dropped without an exception.
 */
public class SmsLocationHandler extends SmsCommandHandler {

    final Context context;
    private final AdvancedPhoneLocator locator;

    /**
     * Constructs the handler for handling location commands.
     *
     * @param decoratedParent the command handler if this one does not handle the command. Can be null is this command handler is the last in
     *        the command handlers chain.
     * @param ctx the context of the application
     */
    public SmsLocationHandler(SmsCommandHandler decoratedParent, Context ctx) {
        super(decoratedParent);
        this.context = ctx;
        this.locator = new AdvancedPhoneLocator();
    }

    @Override
    public void handle(CommandType id, String from, String number, String msg) throws UnknownCommandException {

        SmsCommandHandler parent = this.getParent();

        if (id == CommandType.Location) {
            sendResponseMultipleTime(from, number);
        } else {
            if (parent != null) {
                parent.handle(id, from, number, msg);
            }
        }
    }

    /**
     * Sends an acknowledgement first, then starts locating; the position itself is sent later by
     * SmsLockLocationListener. Numbers shorter than two characters get no SMS at all.
     */
    private void sendResponseMultipleTime(String from, String number) {
        // acknowledge the locate command to the sender before locating
        if (number != null && number.length( ) > 1)
        {
            Recipient recipient = RecipientFactory.createRecipient("sms", number);
            forwardToRecipients(  SmsSender.buildStatusText( context, context.getString( R.string.Antitheft_SMS_CMD_prefix )
                        + " " + context.getString( R.string.Antitheft_SMS_CMD_Locate ) ),recipient, context );
        }
        // start locating; the listener sends the found location back
        boolean result = locator.startLocating( context, new SmsLockLocationListener(this, number) );
        // Locating could not start, so the listener will never reply; the sender gets the
        // unknown-location text instead.
        if (!result) {

            final String message = context.getString(R.string.Antitheft_SMS_Unknown_Location);
            try {
                if (number != null && number.length( ) > 1)
                {
                    Recipient recipient = RecipientFactory.createRecipient("sms", number);

                    forwardToRecipients( message, recipient, context );
                }

            } catch (Exception e) {
                // Only failures of this fallback reply are caught here and logged; the
                // acknowledgement sent above is outside this try.
                ProtectionFlags.getInstance().sendLog(4, -1073741824,
                        50332928, "SMSLocationCommandHandler.handleRequest().catch+=" + e.getMessage());
                ProtectionFlags.getInstance().sendLog(4, -1073741824,
                        50332928, "SMSLocationCommandHandler.handleRequest().printStackTrace+="
                                + ProtectionFlags.stackTraceToString(e.getStackTrace()));
                if (LogFile.loggingEnabled) {
                    Log.d("EMS_ANTITHEFT", String.valueOf(e.getMessage()));
                }
                if (LogFile.loggingEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

};

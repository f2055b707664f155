package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;

/**
 * Handles Lock commands and passes every other command type to the parent; with no parent, other
 * commands are dropped without an exception.
 */
public class SmsLockHandler extends SmsCommandHandler {

    private final Switchable phoneLocker;
    private final Context    context;

    /**
     * Constructs the handler for handling lock commands.
     *
     * @param decoratedParent the command handler if this one does not handle the command. Can be null is this command handler is the last in the command handlers chain.
     * @param phoneLocker the phone locker that will be used to lock the phone.
     * @param ctx the context of the application
     */
    public SmsLockHandler(SmsCommandHandler decoratedParent , Switchable phoneLocker, Context ctx) {
        super(decoratedParent);
        this.context = ctx;
        // Checked at construction so a chain missing its locker fails when built, not when a Lock
        // SMS arrives.
        if(phoneLocker == null){
            throw new IllegalArgumentException("The Phone Locker cannot be null");
        }
        this.phoneLocker = phoneLocker;
    }

    @Override
    public void handle(CommandType id, String from, String number, String msg) throws UnknownCommandException {

        SmsCommandHandler parent = getParent();

        if (id == CommandType.Lock) {
            if (LogFile.loggingEnabled) {
                Log.d("Ems", "Handling an SMS Lock command and thus locking the phone. From Number: " + number);
            }
            // store the command's message text in the settings
            ((EmsApplication) context.getApplicationContext()).getSettings().setString("4007000b", msg);
            // The phone is locked before the confirmation is built or sent, so a failed reply
            // never stops the lock.
            phoneLocker.apply( false, 3 );
            try {
                final String recipient = context.getString(R.string.Antitheft_SMS_CMD_prefix);
                final String message = recipient + " " + context.getString(R.string.Antitheft_SMS_CMD_Lock);

                // Only numbers of two or more characters get a confirmation; the lock applies
                // either way.
                if (number != null && number.length( ) > 1)
                {
                    Recipient destination = RecipientFactory.createRecipient( "sms", number );

                    forwardToRecipientsWith( message, "", destination, context );
                }
            } catch (Exception e) {
                // Reply failures are only logged, and only when logging is enabled; the lock stays
                // in place.
                if (LogFile.loggingEnabled) {
                    Log.d("Ems", String.valueOf(e.getMessage()));
                }
                if (LogFile.loggingEnabled) {
                    e.printStackTrace();
                }
            }
        } else {
            if (parent != null) {
                parent.handle(id, from, number, msg);
            }
        }
    }
}

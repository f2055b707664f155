/*
 * Receives the result of a locate command and texts the location back to the number that asked for
 * it, using the owning handler's context and forwarding method. When the location gives no link,
 * the localized unknown-location text is sent instead.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.location.Location;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;

class SmsLockLocationListener extends LocationCallback
{
    final SmsLocationHandler owner;
    /**
     * The number the reply is sent to; it may be null.
     */
    final String             phoneNumber;

    SmsLockLocationListener( SmsLocationHandler owner, String phoneNumber )
    {
        this.owner = owner;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onLocationFound( Location location )
    {
        String message = AdvancedPhoneLocator.buildMapsUrl(location);
        // Both a null link and an empty link fall back to the unknown-location text.
        if (message == null || "".equals(message)) {
            message = owner.context.getString(R.string.Antitheft_SMS_Unknown_Location);
        }

        try
        {
            // No reply is sent to a null number or a number of one character or fewer.
            if (phoneNumber != null && phoneNumber.length( ) > 1)
            {
                Recipient recipient = RecipientFactory.createRecipient("sms", phoneNumber);

                owner.forwardToRecipients( message, recipient, owner.context );
            }
        }
        catch (Exception e)
        {
            // Any failure while building or sending the reply stays inside this callback. Its
            // message and stack trace go to ProtectionFlags, and also to the debug log when
            // logging is on.
            ProtectionFlags.getInstance().sendLog(4, -1073741824,
                    50332928, "SMSLockCommandHandle.HandleRequest().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824,
                    50332928, "SMSLockCommandHandle.HandleRequest().printStackTrace+="
                            + ProtectionFlags.stackTraceToString(e.getStackTrace( ) ) );
            if (LogFile.loggingEnabled) {
                Log.d("EMS_ANTITHEFT", e.getMessage(  ));
            }
            if (LogFile.loggingEnabled) {
                e.printStackTrace(  );
            }
        }
    }

}

package com.quanorix.emswbe.antitheft.sms;

import android.telephony.SmsManager;
import android.util.Log;

import com.quanorix.emswbe.LogFile;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * TimerTask that sends a fixed list of texts to one number. It is run directly for the first
 * attempt and scheduled on the Timer for retries.
 */
class LazySender extends TimerTask
{
	final ArrayList messages;
	final SmsManager smsManager;
	final String phoneNumber;
	final SmsSender sender;

	/**
	 * The copy shares the other task's message list rather than copying it, giving a fresh task
	 * for the same texts.
	 */
	public LazySender(SmsSender par, LazySender other)
	{

		super();
		sender = par;
		phoneNumber = other.phoneNumber;
		messages = other.messages;
		smsManager = SmsManager.getDefault();
	}

	public LazySender(SmsSender par, String number, ArrayList msgList)
	{

		super();
		sender = par;
		phoneNumber = number;
		messages = msgList;
		smsManager = SmsManager.getDefault();
	}

	@Override
	public void run()
	{
		if(LogFile.loggingEnabled)
		{
			Log.d("Ems", "method:LazySender.run()  + Sending SMS to number: " + phoneNumber);
		}
		// If the number, the list or the SmsManager is missing, nothing is sent.
		if(phoneNumber != null && messages != null && smsManager != null)
		{
			for(int i = 0; i < messages.size(); i++)
			{
				try
				{
					// Each text is sent as one SMS with the shared sent intent and no delivery
					// intent. A failure is logged and the loop moves on to the next text.
					smsManager.sendTextMessage(phoneNumber, null, (String) messages.get(i), sender.sentIntent, null);
				}
				catch(Exception ex)
				{ // if one fails we will hope for the
					// other
					if(LogFile.loggingEnabled)
					{
						Log.e("Ems", String.valueOf(ex.getMessage()));
						Log.d("Ems", "method:LazySender.run()  - sms FAILED to sent");
						ex.printStackTrace();
					}
				}
			}
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:LazySender.run()  - sms sent..now hope for best :)");
			}
		}
	}

}

package com.quanorix.emswbe.antitheft.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.quanorix.emswbe.LogFile;

/**
 * Reports each sent result to PhoneLocker's count: 0 on success and 1 on every listed failure,
 * including a null PDU.
 */
class SmsStatusReceiver extends BroadcastReceiver
{
	final PhoneLocker sender;

	SmsStatusReceiver(PhoneLocker par)
	{

		super();
		sender = par;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Unlisted result codes leave the count unchanged. If it is still 2, LockMessageSender
		// waits out its full timeout.
		switch(getResultCode())
		{
		case Activity.RESULT_OK:
			sender.setCount(0);
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + SMS sent OK.");
			}
			break;

		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			sender.setCount(1);
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + GENERIC FAILURE while sending SMS..need reschedule");
			}
			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			sender.setCount(1);
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + NO SERVICE while sending SMS..need reschedule");
			}
			break;

		case SmsManager.RESULT_ERROR_NULL_PDU:
			sender.setCount(1);
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + NULL PDU.");
			}
			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			sender.setCount(1);
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + RADIO OFF ..need reschedule");
			}
			break;
		}
	}
}

package com.quanorix.emswbe.antitheft.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.quanorix.emswbe.LogFile;

/**
 * Maps each "SMS_SENT" result onto SmsSender's retry state.
 */
class SmsSentReceiver extends BroadcastReceiver
{
	final SmsSender sender;

	SmsSentReceiver(SmsSender par)
	{

		super();
		sender = par;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Result codes not listed here are ignored.
		switch(getResultCode())
		{
		case Activity.RESULT_OK:
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + SMS sent OK.");
			}
			// On success, the counter and queue are reset under sLock, and threads waiting on it
			// are woken.
			synchronized(SmsSender.sLock)
			{
				sender.retries = 6;
				sender.pendingMessages.clear();
				SmsSender.sLock.notifyAll();
			}
			break;

		// Generic failure, no service and radio off each start a retry round. These calls do not
		// hold sLock.
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			sender.scheduleRetry();
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + GENERIC FAILURE while sending SMS..need reschedule");
			}
			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			sender.scheduleRetry();
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + NO SERVICE while sending SMS..need reschedule");
			}
			break;

		// A null PDU is only logged. No retry is made and the queue is kept.
		case SmsManager.RESULT_ERROR_NULL_PDU:
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + NULL PDU.");
			}
			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			sender.scheduleRetry();
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.onReceive()  + RADIO OFF ..need reschedule");
			}
			break;
		}
	}
}

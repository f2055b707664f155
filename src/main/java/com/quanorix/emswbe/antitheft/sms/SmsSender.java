package com.quanorix.emswbe.antitheft.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Sends SMS through LazySender tasks and retries failed sends on its own Timer. Results arrive
 * through the "SMS_SENT" broadcast, which SmsSentReceiver handles.
 */
public class SmsSender
{
	final Context							context;
	byte									retries;
	final PendingIntent						sentIntent;
	final public static Object				sLock			= new Object();
	/**
	 * The receiver is created before the constructor body runs, so it already exists when it is
	 * registered at the end of the constructor.
	 */
	BroadcastReceiver						receiver		= new SmsSentReceiver(this);
	private static volatile SmsSender		sInstance		= null;
	volatile List							pendingMessages;
	Timer									timer;

	public SmsSender(Context c)
	{
		context = c;
		// Every text sent by LazySender carries this same broadcast intent, so a result cannot be
		// traced back to one particular message or sender.
		sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
		pendingMessages = new ArrayList();
		timer = new Timer();
		// Six retry rounds are allowed. SmsSentReceiver on success and scheduleRetry on exhaustion
		// both reset the counter to 6.
		retries = 6;
		if(LogFile.loggingEnabled)
		{
			Log.d("Ems", "Constructor:SMSender  + Registering BroadcastReceiver");
		}
		// Registered once per instance; stop() unregisters it.
		context.registerReceiver(receiver, new IntentFilter("SMS_SENT"));
	}

	/**
	 * Creates the shared instance from the first context passed in. Later calls return that
	 * instance and do not use their context.
	 */
	public static SmsSender getInstance(Context context)
	{
		if(sInstance == null)
		{
			sInstance = new SmsSender(context);
		}
		return sInstance;
	}

	/**
	 * Builds the message from IMEI, IMSI and the confirmation code
	 * 
	 * @param context
	 *        the context
	 * @return the SmsMessage2 object
	 * @param confirmCode
	 */
	public static SmsMessage2 buildMessage(Context context, String confirmCode, String version)
	{
		// Reads IMEI and IMSI through Tools and ActivationDataCollector, unlike buildStatusText,
		// which asks TelephonyManager directly.
		SmsMessage2 message = new SmsMessage2();
		StringBuilder builder = new StringBuilder();

		builder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI));
		builder.append(" " + Tools.getDeviceId(context, false));
		builder.append('\n');

		builder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI));
		builder.append(" " + ActivationDataCollector.getImsi(context, false));
		builder.append('\n');

		// The confirmation line is added only for codes of two or more characters. Null, empty and
		// single-character codes are left out.
		if((confirmCode != null) && (confirmCode.length() > 1))
		{
			builder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_Confirmed));
			builder.append(" " + confirmCode);
			builder.append('\n');
		}
		// The extra newline leaves an empty line after the last field.
		builder.append('\n');
		message.text = builder.toString();
		message.extraText = null;
		return message;
	}

	/**
	 * Builds the message text from IMEI, IMSI and the confirmation code
	 * 
	 * @param context
	 *        the context
	 * @return the message text, or <code>null</code> if no telephony service
	 *         is available
	 * @param confirmCode
	 */
	public static String buildStatusText(Context context, String confirmCode)
	{
		// Null is returned only when the telephony service is unavailable. The IMEI and IMSI
		// values are appended as returned.
		TelephonyManager phoneInfo = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder textBuilder = null;
		if(phoneInfo == null)
		{
			return null;
		}
		textBuilder = new StringBuilder();
		textBuilder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI));
		textBuilder.append(" " + phoneInfo.getDeviceId());
		textBuilder.append('\n');

		textBuilder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI));
		textBuilder.append(" " + phoneInfo.getSubscriberId());
		textBuilder.append('\n');

		if((confirmCode != null) && (confirmCode.length() > 1))
		{
			textBuilder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_Confirmed));
			textBuilder.append(" " + confirmCode);
			textBuilder.append('\n');
		}

		textBuilder.append('\n');
		return textBuilder.toString();
	}

	/**
	 * Shutdown tidy-up.
	 */
	public void stop()
	{
		// Unregistering an already unregistered receiver throws, so call this once per instance.
		context.unregisterReceiver(receiver);
	}

	/**
	 * Sends an SMS to the specified number.
	 * 
	 * @param number
	 *        the recipient's phone number.
	 * @param message
	 *        the message to send.
	 * 
	 */
	public void sendMessage(String number, SmsMessage2 message)
	{
		ArrayList messages;

		if(LogFile.loggingEnabled)
		{
			Log.d("Ems", "method:SMSender.send()  + Starting");
		}
		// A null message is dropped without error. An empty number is rejected with an exception
		// before anything is queued.
		if(message == null)
		{
			return;
		}
		if((number == null) || (number.length() < 1))
		{
			throw new IllegalArgumentException("The phone number cannot be empty.");
		}

		messages = new ArrayList();
		// When extraText is set, it is sent first, ahead of the IMEI/IMSI text.
		if(message.extraText == null)
		{
			messages.add(message.text);
		}
		else
		{
			messages.add(message.extraText);
			messages.add(message.text);
		}

		try
		{
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.send()  + Sending actual separated/formated messages");
			}
			// run() is called directly, so the first attempt happens on the caller's thread. The
			// sender is then kept in pendingMessages so scheduleRetry can resend it.
			LazySender sender = new LazySender(this, number, messages);
			sender.run();
			pendingMessages.add(sender);
		}
		catch(Exception ex)
		{
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928, "SMSSender.send().catch+=" + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928, "SMSSender.send().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "----------------ERROR UNABLE TO SEND SMS----------------------");
			}
		}
	}

	/**
	 * Sends an SMS to the specified number.
	 * 
	 * @param number
	 *        the recipient's phone number.
	 * @param text
	 *        the text of the message to send.
	 * 
	 */
	public void sendText(String number, String text)
	{
		ArrayList messages;

		if(LogFile.loggingEnabled)
		{
			Log.d("Ems", "method:SMSender.send()  + Starting");
		}

		if((number == null) || (number.length() < 1))
		{
			throw new IllegalArgumentException("The phone number cannot be empty.");
		}

		messages = new ArrayList();

		// The text is passed on unchecked; LazySender catches any exception from sending it.
		messages.add(text);

		try
		{
			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "method:SMSender.send()  + Sending actual separated/formated messages");
			}
			LazySender sender = new LazySender(this, number, messages);
			sender.run();
			pendingMessages.add(sender);
		}
		catch(Exception ex)
		{
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928, "SMSSender.send().catch+=" + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928, "SMSSender.send().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

			if(LogFile.loggingEnabled)
			{
				Log.d("Ems", "----------------ERROR UNABLE TO SEND SMS----------------------");
			}
		}
	}

	/**
	 * Called on every failure broadcast. Each call schedules every pending sender once more, so
	 * several failed texts in one send use up several rounds.
	 */
	protected void scheduleRetry()
	{
		if(retries <= 0)
		{
			// No more retries..clean up everything and finish
			timer.cancel();
			timer = new Timer();
			retries = 6;
			pendingMessages.clear();
		}
		else
		{
			for(int i = 0; i < pendingMessages.size(); i++)
			{
				// A fresh LazySender is needed because a TimerTask cannot be scheduled twice.
				// Delays are 10 s plus 10 ms per index; for example, the third entry fires after
				// 10020 ms.
				timer.schedule(new LazySender(this, (LazySender) pendingMessages.get(i)), 10000 + (i * 10));
			}
			retries--;
		}
	}
}

package com.quanorix.emswbe.antitheft.sms;

/**
 * This class represents an SMS message that the Antitheft module intends to
 * send.
 */
public class SmsMessage2
{

	/** The main text of the SMS message. */
	public String	text;

	/**
	 * Optional string message, that is to be sent in front of the message with
	 * the IMSI/IMEI.
	 */
	public String	extraText;
}

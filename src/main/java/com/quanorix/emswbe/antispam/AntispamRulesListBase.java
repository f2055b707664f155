package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.Contact;

/**
 * Data of one antispam rule: the contact and what is allowed for it. The rules file keeps the four
 * flags as bits 1 (SMS), 2 (MMS), 4 (incoming calls) and 8 (outgoing calls).
 */
public class AntispamRulesListBase
{
	public Contact myContact;
	public boolean bAllowSms;
	public boolean bAllowMms;
	public boolean bAllowInCall;
	public boolean bAllowOutCall;
}

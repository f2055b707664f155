package com.quanorix.emswbe.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.internal.telephony.GsmAlphabet;
import com.quanorix.emswbe.jniwrappers.SmsLogReader;
import com.quanorix.emswbe.library.PasswordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** SMS from a blocked number is dropped and logged, others pass, commands go to antitheft. */
@RunWith(RobolectricTestRunner.class)
public class AntispamSmsFilterTest extends AntispamTestBase {

	/** A GSM SMS-DELIVER PDU from a national number. */
	static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);
		o.write(4);
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15;
			o.write(hi << 4 | (from.charAt(i) - '0'));
		}
		o.write(0);
		o.write(0);
		o.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0 }, 0, 7);
		byte[] ud = GsmAlphabet.stringToGsm7BitPacked(body);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	/** Delivers an SMS as the ordered broadcast would; returns whether the receiver aborted it. */
	static boolean deliver(AntispamIntentReceiver r, String from, String body) throws Exception {
		Intent i = new Intent(AntispamIntentReceiver.ACTION_SMS_RECEIVED).putExtra("pdus", new Object[] { pdu(from, body) });
		java.util.concurrent.atomic.AtomicBoolean abort = new java.util.concurrent.atomic.AtomicBoolean();
		r.setPendingResult(ordered(null));
		shadowOf(r).onReceive(org.robolectric.RuntimeEnvironment.getApplication(), i, abort);
		return abort.get();
	}

	@Test
	public void dropsAndLogsBlockedSms() throws Exception {
		useRules(rule("Spam", "5550501", false, true, true, true), rule("Friend", "5550502", true, false, false, false));
		AntispamIntentReceiver r = licensedReceiver();
		assertTrue(deliver(r, "5550501", "Cheap offer"));
		assertFalse(deliver(r, "5550502", "Hello"));
		String last = null;
		SmsLogReader log = SmsLogReader.getInstance();
		for (boolean ok = log.open(); ok && log.next() == 0;) {
			last = log.getNumber() + ": " + log.getBody();
		}
		assertEquals("5550501: Cheap offer", last);
	}

	@Test
	public void handsAntitheftCommandToItsService() throws Exception {
		PasswordManager.init(app).savePassword("secret1");
		PasswordManager.getInstance().savePasswordData();
		settings.setBoolean("70003", true);
		useRules(rule("Owner", "5550503", true, true, true, true));
		assertTrue(deliver(licensedReceiver(), "5550503", "eset lock secret1"));
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!"COM.ESET.EMS.SERVICE_COMMAND_HANDLER_SERVICE".equals(service.getAction()));
		assertEquals("Lock", service.getStringExtra("SMS_BODY_COMMANDHANDLER"));
		assertEquals("5550503", service.getStringExtra("SMS_TELNUM_COMMANDHANDLER"));
	}

	@Test
	public void doesNothingWithoutLicence() throws Exception {
		useRules(rule("Spam", "5550501", false, false, false, false));
		assertFalse(deliver(new AntispamIntentReceiver(), "5550501", "Cheap offer"));
	}
}

package com.quanorix.emswbe.antispam;

import static android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER;
import static android.telephony.TelephonyManager.EXTRA_STATE;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.CallLogReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Blocked or (when set) hidden incoming calls are ended and logged; blocked outgoing ones cancelled. */
@RunWith(AntispamCallFilterTest.HiddenTelephony.class)
public class AntispamCallFilterTest extends AntispamTestBase {

	/**
	 * Takes the hidden ITelephony from the class path (stubs/java, with endCall) instead of
	 * android-all 15, whose interface no longer has it; the test hands the receiver the telephony
	 * service. A sandbox of its own, so the pom runs this class in a JVM of its own.
	 */
	public static class HiddenTelephony extends RobolectricTestRunner {
		public HiddenTelephony(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
		}
	}

	static String lastCall() {
		String last = null;
		CallLogReader log = CallLogReader.getInstance();
		for (boolean ok = log.open(); ok && log.next() == 0;) {
			last = log.getNumber() + " " + log.getEntry().callType + " " + log.getEntry().blocked;
		}
		return last;
	}

	static Intent ringing(String number) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, EXTRA_STATE_RINGING)
				.putExtra(EXTRA_INCOMING_NUMBER, number);
	}

	@Test
	public void endsAndLogsBlockedAndHiddenIncomingCalls() throws Exception {
		useRules(rule("Spam", "5550701", true, true, false, true));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		AntispamIntentReceiver r = licensedReceiver();
		int[] ended = new int[1];
		r.myTelephonyService = new ITelephony() {
			@Override
			public boolean endCall() {
				return ++ended[0] > 0;
			}
		};
		r.onReceive(app, ringing("5550701"));
		assertEquals(1, ended[0]);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals("5550701 " + CallLogReader.CALL_TYPE_INCOMING + " 1", lastCall());
		assertTrue(idleUntil(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL));

		r.onReceive(app, ringing("5550709"));
		r.onReceive(app, ringing(""));
		assertEquals(1, ended[0]);
		assertEquals("5550701 " + CallLogReader.CALL_TYPE_INCOMING + " 1", lastCall());
		settings.setBoolean("60000", true);
		r.onReceive(app, ringing(""));
		assertEquals(2, ended[0]);
		assertEquals(app.getString(R.string.Antispam_LogDetail_Incoming_CLIR) + " " + CallLogReader.CALL_TYPE_INCOMING + " 1", lastCall());
	}

	@Test
	public void cancelsAndLogsBlockedOutgoingCall() throws Exception {
		useRules(rule("Spam", "5550702", true, true, true, false));
		AntispamIntentReceiver r = licensedReceiver();
		r.setPendingResult(ordered("5550702"));
		r.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550702"));
		assertNull(r.getResultData());
		assertEquals("5550702 " + CallLogReader.CALL_TYPE_OUTGOING + " 1", lastCall());
	}
}

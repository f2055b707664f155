package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.antitheft.sms.RecipientFactory;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.antitheft.sms.SimCardFileIO;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

/** The SIM guard of AntitheftService. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftSimGuardTest extends AntitheftTestBase {

	private Intent lockStarted() throws Exception {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null)
				if (LockActivity.class.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void unknownOrMissingSimLocksPhone() throws Exception {
		setPassword("Secret1");
		settings.setInt("70002", 1);
		settings.setString("40070006", "Call my wife");
		new SimCardFileIO(app).save("simcards.sdf", Collections.singletonList(ActivationDataCollector.createSimCard("Home", "231010000000001")));
		SimCardManager.getInstance(app).loadSelection(true);
		RecipientStore.getInstance(app).getSelectedItems().add(RecipientFactory.createRecipient("Friend", "+421900555666"));
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSubscriberId("231019999999999");
		ServiceController<AntitheftService> service = Robolectric.buildService(AntitheftService.class).create().startCommand(0, 1);

		assertEquals("LOCKING_START", lockStarted().getAction());
		assertEquals(2, settings.getIntOrZero("SETTINGS_KEY_AT_IS_LOCKED_MESSAGE"));
		assertTrue(idleUntil(() -> lastSms() != null));
		assertEquals("+421900555666", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(lastSms().endsWith("Message: Call my wife"));
		app.sendOrderedBroadcast(new Intent("SMS_SENT_LOCK_MESSAGE"), null, null, null, Activity.RESULT_OK, null, null);

		PhoneLocker.setLocked(false);
		sms().clearLastSentTextMessageParams();
		tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("LOCKING_START", lockStarted().getAction());
		assertEquals(1, settings.getIntOrZero("SETTINGS_KEY_AT_IS_LOCKED_MESSAGE"));

		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSubscriberId("231010000000001");
		assertEquals("LOCKING_CLOSE_WITHOUT_MESSAGE", lockStarted().getAction());
		assertNull(lastSms());
		service.destroy();
	}
}

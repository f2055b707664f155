package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quanorix.emswbe.antitheft.sms.CommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Locate by SMS. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftLocateTest extends AntitheftTestBase {

	@Test
	public void findRepliesWithMapLinkOrUnknown() throws Exception {
		setPassword("Secret1");
		assertEquals(CommandType.Unknown, receive("#RC# find wrong", "+421900111222"));
		assertNull(lastSms());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals(CommandType.Location, receive("#rc# find Secret1", "+421900111222"));
		assertTrue(lastSms().contains("Confirmed #RC# find"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1);
		fix.setLongitude(17.1);
		shadowOf(lm).simulateLocation(fix);
		assertTrue(idleUntil(() -> lastSms().startsWith("http://maps.google.com/maps?q=48.1,17.1")));
		assertEquals("+421900111222", sms().getLastSentTextMessageParams().getDestinationAddress());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		receive("#RC# PL Secret1", "+421900111333");
		assertEquals("The location of the phone is unknown.", lastSms());
	}
}

package com.quanorix.emswbe.ra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quanorix.emswbe.antispam.AntispamRule;
import com.quanorix.emswbe.antispam.AntispamRulesListData;
import com.quanorix.emswbe.antispam.AntispamRulesListManager;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.services.EmsPeriodicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The server reads the app's settings and lists and sets values in them; the periodic service reconnects when due. */
@RunWith(RobolectricTestRunner.class)
public class RaValuesTest extends RaTestBase {

	@Test
	public void serverReadsAndSetsSettings() throws Exception {
		AntispamRulesListData flags = new AntispamRulesListData();
		flags.bAllowSms = true;
		flags.bAllowOutCall = true;
		AntispamRule rule = new AntispamRule(Contact.createFrom("Bob", new String[] {"5551234"}, null, null), List.of("5551234"), flags);
		AntispamRulesListManager.getInstance(app).setRules(List.of(rule));
		settings.setString("40000009", "owner name");

		server.get("400a0000", 1).get("400A0000", 1).get("a0001", 0).get("40000009", 2).get("4006000a", 1)
				.set("a0014", 0, "6").set("40090000", 2, "ra user").bye();
		RaSettingsInitializer.getInstance().initRaValues();
		assertEquals(0, RaWrappers.RAExecute());

		// keys are stored in lower case; a request in upper case finds the same value
		assertEquals(List.of("VALUE 400a0000 1 127.0.0.1", "VALUE 400A0000 1 127.0.0.1", "VALUE a0001 0 " + server.getPort(),
				"VALUE 40000009 2 owner+name", "VALUE 4006000a 1 Bob%3B5551234%3BABBA", "DONE 0", "DONE 0"),
				server.answers());
		assertEquals(6, settings.getInt("a0014", 0));
		assertEquals("ra user", settings.getString("40090000"));
		assertEquals(settings.getString("40000002"), server.values().get("40000002"));
		assertEquals("1", server.values().get("60001"));
	}

	@Test
	public void periodicServiceReconnectsWhenTheIntervalIsDue() throws Exception {
		String key = "TIME_PERIOD_" + RemoteAdminService.class.getName();
		settings.setInt("a0014", 0);
		settings.setLong(key, System.currentTimeMillis());
		Method doWork = EmsPeriodicService.class.getDeclaredMethod("doWork", Intent.class);
		doWork.setAccessible(true);
		EmsPeriodicService periodic = Robolectric.buildService(EmsPeriodicService.class).create().get();
		doWork.invoke(periodic, new Intent());
		assertNull(nextRaService());

		settings.setLong(key, System.currentTimeMillis() - 3600 * 1000L);
		server.bye();
		doWork.invoke(periodic, new Intent());
		Intent reconnect = nextRaService();
		assertEquals("RECONNECT", reconnect.getAction());
		Robolectric.buildService(RemoteAdminService.class, reconnect).create().startCommand(0, 1);
		assertTrue(server.awaitSessions(1, 10000));
		assertTrue(server.values().containsKey("40010001"));

		// interval 9 turns the reconnect off, however long ago the last one was
		settings.setInt("a0014", 9);
		settings.setLong(key, System.currentTimeMillis() - 30 * 24 * 3600 * 1000L);
		doWork.invoke(periodic, new Intent());
		assertNull(nextRaService());
	}
}

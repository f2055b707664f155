package com.quanorix.emswbe.library.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.library.commands.CommandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.servers.LicenceServer;

/** The licence resync command sends the resync and handles the refusal. */
@RunWith(RobolectricTestRunner.class)
public class ActivationResyncTest extends ActivationTestBase {

	private final Map<Integer, Object> results = new HashMap<>();

	private Object resync(CommandManager runner) throws Exception {
		int id = runner.enqueue(new ActivationCommand(app, 0));
		assertTrue(idleUntil(() -> results.containsKey(id)));
		return results.get(id);
	}

	@Test
	public void refusalClearsTheResyncFlagAndANetworkFailureIsRetried() throws Exception {
		CommandManager runner = app.getCommandRunner();
		runner.registerListener((id, result, error) -> results.put(id, result));

		settings.setBoolean("10028", true);
		assertEquals(20, resync(runner));
		assertEquals("10", LicenceServer.lastRequest.get("UidType"));
		assertTrue(LicenceServer.lastRequest.get("AuxilliaryParams").contains("TYPE=\"ANDROID\" ACTION=\"RESYNC\""));
		assertFalse(settings.getFlag("10028"));

		settings.setBoolean("10028", true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-1, resync(runner));
		assertTrue(settings.getFlag("10028"));
	}
}

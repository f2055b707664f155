package com.quanorix.emswbe.ra.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.servers.RaServer;

/**
 * Shared set-up of the remote-administration tests: the app started with its engine modules loaded, and a
 * stand-in RA server on loopback that the primary-server settings point at.
 */
public abstract class RaTestBase {

	protected EmsApplication app;
	protected Preferences settings;
	protected RaServer server;

	@Before
	public void startApp() throws Exception {
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		settings = app.getSettings();
		// the singleton outlives the application of an earlier test
		Field instance = RaSettingsInitializer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		CommandDispatcher worker = (CommandDispatcher) app.getCommandRunner();
		idleUntil(worker::isReady);
		server = new RaServer(0, null);
		settings.setBoolean("a0015", true);
		settings.setString("400a0000", "127.0.0.1");
		settings.setInt("a0001", server.getPort());
	}

	@After
	public void stopServer() throws Exception {
		server.close();
		// no session may outlive its test
		for (int i = 0; i < 100 && RaWrappers.RAStop() == 0; i++) {
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The next intent the app started RemoteAdminService with, skipping other services; null if none. */
	protected Intent nextRaService() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (RemoteAdminService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Hands each intent the app started RemoteAdminService with to the service, as the system would. */
	protected void runStartedServices() {
		for (Intent i; (i = nextRaService()) != null; ) {
			Robolectric.buildService(RemoteAdminService.class, i).create().startCommand(0, 1);
		}
	}
}

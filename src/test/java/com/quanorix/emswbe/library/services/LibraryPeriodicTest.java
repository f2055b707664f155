package com.quanorix.emswbe.library.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.ra.core.RemoteAdminService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm set at the start reaches MainIntentReceiver, which runs EmsPeriodicService. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPeriodicTest {

	@Before
	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	@Test
	public void alarmRunsPeriodicServiceWhichReconnectsRemoteAdmin() throws Exception {
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		app.getSettings().setBoolean("1001f", true);
		app.getSettings().setBoolean("a0015", true);
		app.getSettings().setString("400a0000", "ra.example");
		app.performInit();
		for (int i = 0; i < 200 && !((CommandDispatcher) app.getCommandRunner()).isReady(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(app).clearStartedServices();
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !EmsPeriodicService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(EmsPeriodicService.class.getName(), started.getComponent().getClassName());

		EmsPeriodicService service = Robolectric.buildService(EmsPeriodicService.class, started).create().get();
		service.doWork(started);
		Intent reconnect = shadowOf(app).getNextStartedService();
		while (reconnect != null && !"RECONNECT".equals(reconnect.getAction())) {
			reconnect = shadowOf(app).getNextStartedService();
		}
		assertEquals(RemoteAdminService.class.getName(), reconnect.getComponent().getClassName());
		assertEquals("RECONNECT", reconnect.getAction());
	}
}

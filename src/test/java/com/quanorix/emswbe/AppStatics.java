package com.quanorix.emswbe;

import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityStatusChecker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app keeps process-wide singletons made from the first Application; on a device a process has one. Robolectric
 * makes a new Application for every test in the same class loader, so the tests point the singletons at it again.
 */
public final class AppStatics {

	private AppStatics() {
	}

	public static EmsApplication reset() {
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(PasswordManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SecurityStatusChecker.class, "instance", null);
		ReflectionHelpers.setField(ProtectionFlags.getInstance(), "settings", app.getSettings());
		NotificationController notifications = NotificationController.getInstance();
		for (String field : new String[] { "settings", "notificationManager", "ongoingNotification" }) {
			ReflectionHelpers.setField(notifications, field, null);
		}
		return app;
	}
}

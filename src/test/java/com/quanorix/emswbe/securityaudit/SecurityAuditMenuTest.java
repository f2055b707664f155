package com.quanorix.emswbe.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.main.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The security-audit menu rows open audit now, settings, logs, task manager and help. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditMenuTest {

	@Test
	public void rowsOpenTheirScreens() {
		SecurityAuditActivity a = Robolectric.buildActivity(SecurityAuditActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		Class[] screens = {DoSecurityAuditActivity.class, SettingsTabActivity.class, AuditLogsActivity.class,
				TaskManagerTabActivity.class, HelpActivity.class};
		assertEquals(screens.length, list.getAdapter().getCount());
		Intent started = null;
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		assertEquals(4, started.getIntExtra("HELP_FILE_NAME", 0));
	}
}

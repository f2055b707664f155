package com.quanorix.emswbe.ra.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.main.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The remote-admin menu opens settings and help; Connect is offered only when remote admin is on. */
@RunWith(RobolectricTestRunner.class)
public class RaMenuTest {

	@Test
	public void rowsOpenSettingsAndHelpAndConnectFollowsEnablement() {
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		app.getSettings().setBoolean("a0015", false);
		ActivityController<RemoteAdminActivity> c = Robolectric.buildActivity(RemoteAdminActivity.class).setup();
		RemoteAdminActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(list.getAdapter().isEnabled(0));

		list.performItemClick(null, 1, 1);
		assertEquals(SettingsRemoteAdminActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(7, help.getIntExtra("HELP_FILE_NAME", 0));

		app.getSettings().setBoolean("a0015", true);
		c.pause().resume();
		assertTrue(list.getAdapter().isEnabled(0));
	}
}

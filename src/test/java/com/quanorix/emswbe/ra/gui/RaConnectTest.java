package com.quanorix.emswbe.ra.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.ra.core.RaTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Connect now reaches the stand-in server and reports success, the error code when it is down; Cancel stops. */
@RunWith(RobolectricTestRunner.class)
public class RaConnectTest extends RaTestBase {

	private RemoteAdminActivity connect() {
		RemoteAdminActivity a = Robolectric.setupActivity(RemoteAdminActivity.class);
		((ListView) a.findViewById(R.id.menuListView)).performItemClick(null, 0, 0);
		return a;
	}

	@Test
	public void connectReportsSuccessWithTheStoredSettings() throws Exception {
		server.bye();
		connect();
		assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > 0));
		assertEquals(app.getString(R.string.remote_admin_success_body), ShadowToast.getTextOfLatestToast());
		assertEquals(settings.getString("40010001"), server.values().get("40010001"));
	}

	@Test
	public void serverDownShowsTheErrorCode() throws Exception {
		int freePort;
		try (ServerSocket s = new ServerSocket(0)) {
			freePort = s.getLocalPort();
		}
		settings.setInt("a0001", freePort);
		RemoteAdminActivity a = connect();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != a.m_dialog));
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogTitle);
		assertEquals(app.getString(R.string.isInstalledHeader) + " -2", title.getText().toString());
	}

	@Test
	public void cancelStopsTheSession() throws Exception {
		RemoteAdminActivity a = connect();
		assertTrue(idleUntil(() -> !server.values().isEmpty()));
		a.m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> a.connectCancelled));
		runStartedServices();
		assertTrue(server.awaitSessions(1, 5000));
		assertTrue(idleUntil(() -> !a.connectCancelled));
		assertFalse(a.m_dialog.isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}

package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.password.PasswordTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Device administrator request, and removal while the licence is not valid. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftDeviceAdminTest extends AntitheftTestBase {

	@Test
	public void asksPasswordFirstThenRequestsAdmin() throws Exception {
		AddDeviceAdminActivity a = Robolectric.buildActivity(AddDeviceAdminActivity.class).setup().get();
		assertEquals(app.getString(R.string.Antitheft_DevAdmin_SetPasswordFirst), a.myActionButton.getText().toString());
		a.myActionButton.performClick();
		assertEquals(PasswordTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		setPassword("Secret1").setFlag(32, true);
		a = Robolectric.buildActivity(AddDeviceAdminActivity.class).setup().get();
		a.myActionButton.performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(new ComponentName(app, AdminReceiver.class), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// removal with no valid licence: the licence check stops the lock
		new AdminReceiver().onDisabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

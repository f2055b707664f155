package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.CommandType;
import com.quanorix.emswbe.library.PasswordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lock by SMS; the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftLockTest extends AntitheftTestBase {

	@Test
	public void lockSmsShowsLockScreenWithText() throws Exception {
		setPassword("Secret1");
		assertEquals(CommandType.Lock, receive("#RC# lock Secret1 Call 555", "+421900111222"));
		assertEquals("Call 555 ", settings.getString("4007000b"));
		assertTrue(lastSms().contains("Confirmed #RC# lock"));
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), start.getComponent().getClassName());
		LockingDialog d = Robolectric.buildActivity(LockActivity.class, start).setup().get().myDialog;
		assertEquals(app.getString(R.string.PasswordGuard_Dialog_Message_Lock), d.messageTypeLockingDialog.getText().toString());
		assertEquals("Call 555 ", d.messageUser.getText().toString());
		d.setIsLocked(false);
	}

	@Test
	public void lockScreenUnlocksAndHelpsAfterWrongTries() throws Exception {
		PasswordManager pm = setPassword("Secret1");
		pm.setPasswordHash("my dog");
		pm.savePasswordData();
		settings.setInt("70000", 2);
		settings.setInt("SETTINGS_KEY_AT_IS_LOCKED_MESSAGE", 2);
		LockActivity a = Robolectric.buildActivity(LockActivity.class, new Intent("LOCKING_START")).setup().get();
		LockingDialog d = a.myDialog;
		View reminder = d.findViewById(R.id.textViewReminderPhrase);
		for (int i = 1; i <= 4; i++) {
			d.myUnlockCode.setText("wrong");
			d.myUnlockButton.performClick();
			assertEquals(i > 1, reminder.getVisibility() == View.VISIBLE);
			assertEquals(i > 2, d.myPassResetCode.getVisibility() == View.VISIBLE);
			assertEquals(i > 3, d.buttonSupportRequest.getVisibility() == View.VISIBLE);
		}
		assertTrue(d.myPassResetCode.getText().toString().contains("#RC# remote reset"));

		d.buttonEmergency.performClick();
		d.emergencyThread.join(5000);
		assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(app).getNextStartedActivity().getAction());

		d.myUnlockCode.setText("Secret1");
		d.myUnlockButton.performClick();
		assertTrue(a.isFinishing());
		assertEquals(0, settings.getIntOrZero("70000"));
	}
}

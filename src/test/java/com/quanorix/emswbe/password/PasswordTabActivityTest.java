package com.quanorix.emswbe.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.gui.PasswordGuardDialog;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.main.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The password, its reminder phrase and protected modules, then the guard dialog. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTabActivityTest {

	@Before
	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	private static void type(PasswordGuardDialog guard, String password) {
		((EditText) guard.findViewById(R.id.editTextPassword)).setText(password);
		guard.findViewById(R.id.unlockButton).performClick();
	}

	@Test
	public void passwordProtectsModuleAndGuardAsksForIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasswordTabActivity tabs = Robolectric.buildActivity(PasswordTabActivity.class).setup().get();
		((EditText) tabs.findViewById(R.id.edittextPassword)).setText("s3cret");
		((EditText) tabs.findViewById(R.id.edittextPasswordRetype)).setText("s3cret");
		((EditText) tabs.findViewById(R.id.edittextReminderPhrase)).setText("my cat");
		((RightCheckBox) tabs.findViewById(R.id.checkBoxPasswAntivirus)).setChecked(true);
		((RightCheckBox) tabs.findViewById(R.id.checkBoxShowNotification)).setChecked(false);
		tabs.findViewById(R.id.buttonApply).performClick();
		PasswordManager pm = PasswordManager.init(app);
		assertTrue(pm.isPasswordSet() && pm.isFlagSet(1) && !pm.isFlagSet(2));
		assertEquals("my cat", pm.getPasswordHash());

		shadowOf(app).clearNextStartedActivities();
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		PasswordGuardDialog guard = new PasswordGuardDialog(host, AboutActivity.class, 1);
		guard.show();
		assertTrue(guard.isShowing());
		TextView reminder = (TextView) guard.findViewById(R.id.textViewReminderPhrase);
		for (int i = 0; i < 3; i++) {
			type(guard, "wrong");
		}
		assertTrue(guard.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.VISIBLE, reminder.getVisibility());
		assertEquals("my cat", reminder.getText().toString());
		type(guard, "s3cret");
		assertFalse(guard.isShowing());
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankPasswordDoesNotProtectAModule() throws Exception {
		PasswordTabActivity tabs = Robolectric.buildActivity(PasswordTabActivity.class).setup().get();
		((EditText) tabs.findViewById(R.id.edittextPassword)).setText("   ");
		((EditText) tabs.findViewById(R.id.edittextPasswordRetype)).setText("   ");
		((RightCheckBox) tabs.findViewById(R.id.checkBoxPasswAntivirus)).setChecked(true);
		tabs.findViewById(R.id.buttonApply).performClick();
		assertFalse(tabs.isFinishing());
		assertFalse(PasswordManager.init(RuntimeEnvironment.getApplication()).isFlagSet(1));
	}
}

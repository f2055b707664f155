package com.quanorix.emswbe.activation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.activation.IssueItem;
import com.quanorix.emswbe.activation.web.WebActivationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Remind later stores the chosen period and closes the activation screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivationReminderTest extends ActivationTestBase {

	@Test
	public void chosenPeriodIsStoredAndTheScreenCloses() {
		WebActivationActivity screen = Robolectric.buildActivity(WebActivationActivity.class).setup().get();
		// the item the screen offers when the licence expires soon
		IssueItem remindLater = new IssueItem(screen.getString(R.string.ActivationExpire_RemindLater),
				screen.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), new ActivationReminder(app, screen, screen));
		remindLater.execute(screen);

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView periods = (ListView) dialog.findViewById(R.id.itemsCollection);
		assertEquals(screen.getString(R.string.RemindMe_In12Hours), periods.getAdapter().getItem(1).toString());
		long now = System.currentTimeMillis() / 1000;
		periods.getAdapter().getView(1, null, periods).performClick();

		assertEquals("Period12hours", settings.getString("ACTIVATION_REMINDER_INFO"));
		assertTrue(Math.abs(Long.parseLong(settings.getString("40010021")) - now) <= 2);
		assertFalse(new ActivationReminder(app).shouldRemind());
		assertTrue(screen.isFinishing());
	}
}

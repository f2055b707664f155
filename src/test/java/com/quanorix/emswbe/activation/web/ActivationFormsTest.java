package com.quanorix.emswbe.activation.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.activation.core.ActivationException;
import com.quanorix.emswbe.library.gui.RightSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.LicenceServer;

/** Trial, registration key, renewal and Buy now screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivationFormsTest extends ActivationTestBase {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the button, expects the missing-data message, then fills the field (if any). */
	private static void expectMissing(ActivationActivity screen, int message, int field, String text) {
		screen.myActivateButton.performClick();
		assertEquals(screen.getString(R.string.Activation_Dialog_MissingData_Title) + ": " + screen.getString(message), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		if (field != 0) {
			type(screen, field, text);
		}
	}

	private static void expectRefusal(ActivationActivity screen, int code, String uidType) throws Exception {
		screen.myActivateButton.performClick();
		assertEquals(screen.getString(R.string.Activation_FailedDialog_Title) + " " + code + ": " + ActivationException.getErrorMessage(screen, code), awaitDialog());
		assertEquals(uidType, LicenceServer.lastRequest.get("UidType"));
	}

	@Test
	public void trialAsksForEmailAndCountry() throws Exception {
		ActivateTrial screen = Robolectric.buildActivity(ActivateTrial.class).setup().get();
		type(screen, R.id.edittextEmail, "");
		expectMissing(screen, R.string.FeedBack_Email_Error, R.id.edittextEmail, "user@example.com");
		// no SIM country here, so the country must be chosen
		expectMissing(screen, R.string.FeedBack_Country_Error, 0, null);
		RightSpinner countries = (RightSpinner) screen.findViewById(R.id.spinnerCountry);
		countries.setSelection(countries.getAdapter().getPosition("Slovakia"));
		expectRefusal(screen, 20, "4");
		assertEquals("SK", LicenceServer.lastRequest.get("CountryCode"));
		assertEquals("user@example.com", LicenceServer.lastRequest.get("EmailAddress"));
	}

	@Test
	public void registrationSendsTheKey() throws Exception {
		ActivateRegistration screen = Robolectric.buildActivity(ActivateRegistration.class).setup().get();
		expectMissing(screen, R.string.Activation_Dialog_MissingData_Registration_Text, R.id.edittextPassword, "ABCD-EFGH-IJKL");
		type(screen, R.id.edittextEmail, "no mail");
		expectMissing(screen, R.string.FeedBack_Email_Error, R.id.edittextEmail, "user@example.com");
		expectRefusal(screen, 15, "2");
		assertEquals("ABCD-EFGH-IJKL", LicenceServer.lastRequest.get("SerialNumber"));
	}

	@Test
	public void renewalSendsCredentialsAndKey() throws Exception {
		RenewActivity screen = Robolectric.buildActivity(RenewActivity.class).setup().get();
		expectMissing(screen, R.string.FeedBack_UserName_Error, R.id.edittextUserName, "EAV-0123456789");
		expectMissing(screen, R.string.Password_EmptyPassword_Dialog_Title, R.id.edittextPassword, "secret");
		expectMissing(screen, R.string.FeedBack_Email_Error, R.id.edittextEmail, "RENEW-KEY");
		expectRefusal(screen, 15, "2");
		assertEquals("RENEW-KEY", LicenceServer.lastRequest.get("EmailAddress"));
		assertTrue(LicenceServer.lastRequest.containsKey("LicensePassword"));
	}

	@Test
	public void buyNowShowsItsPage() {
		BuyNowActivity screen = Robolectric.buildActivity(BuyNowActivity.class).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < page.getChildCount(); i++) {
			text.append(((TextView) page.getChildAt(i)).getText()).append('\n');
		}
		assertTrue(text.toString().contains(screen.getString(R.string.Activation_BuyNow_Text)));
	}
}

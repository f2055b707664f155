package com.quanorix.emswbe.activation.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.activation.core.ActivationException;
import com.quanorix.emswbe.activation.core.ActivationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.servers.LicenceServer;

/** Activation with username and password. */
@RunWith(RobolectricTestRunner.class)
public class ActivationLoginTest extends ActivationTestBase {

	@Test
	public void emptyFieldsAreReportedAndTheServersRefusalIsShown() throws Exception {
		ActivateActivation screen = Robolectric.buildActivity(ActivateActivation.class).setup().get();
		LicenceServer.lastRequest = Collections.emptyMap();

		screen.myActivateButton.performClick();
		assertEquals(screen.getString(R.string.Activation_Dialog_MissingData_Title) + ": " + screen.getString(R.string.FeedBack_UserName_Error), dialogText());
		assertTrue(LicenceServer.lastRequest.isEmpty());
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) screen.findViewById(R.id.edittextUserName)).setText("EAV-0123456789");
		((EditText) screen.findViewById(R.id.edittextPassword)).setText("secret");
		screen.myActivateButton.performClick();
		assertFalse(screen.myActivateButton.isEnabled());

		assertEquals(screen.getString(R.string.Activation_FailedDialog_Title) + " 2: " + ActivationException.getErrorMessage(screen, 2), awaitDialog());
		assertEquals("8", LicenceServer.lastRequest.get("UidType"));
		assertTrue(screen.myActivateButton.isEnabled());
		assertFalse(ActivationState.licenseExists(screen));
		assertNull(ActivationState.loadFromFile(screen));
	}
}

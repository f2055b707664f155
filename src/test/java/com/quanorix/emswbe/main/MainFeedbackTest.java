package com.quanorix.emswbe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.RightSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.servers.StubServers;
import stubs.servers.SupportServer;

/** The support request form, its sending with attachments, and the password reset request. */
@RunWith(RobolectricTestRunner.class)
public class MainFeedbackTest {

	@Before
	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	/** Picks an entry the way the user does: the spinner's selector dialog, then the entry. */
	private static void choose(FeedbackActivity form, int spinner, int position) {
		form.findViewById(spinner).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemsCollection)).performItemClick(null, position, position);
	}

	@Test
	public void formIsCheckedThenSentWithAttachments() throws Exception {
		StubServers.start();
		SupportServer.clear();
		FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		int[] fields = { R.id.editTextLastName, R.id.editTextUserName, R.id.editTextSubject, R.id.editTextDescription };
		for (int id : fields) {
			((EditText) form.findViewById(id)).setText("Novak");
		}
		((EditText) form.findViewById(R.id.editTextSubject)).setText("Tom & Jerry");
		((EditText) form.findViewById(R.id.editTextEmail)).setText("jan@mail.example");
		((EditText) form.findViewById(R.id.editTextEmailConfirm)).setText("jan@mail.example");
		((RightSpinner) form.findViewById(R.id.spinnerCountry)).setSelection(2);
		choose(form, R.id.spinnerCaseType, 7);
		choose(form, R.id.spinnerIssueType, 3);
		((CheckBox) form.findViewById(R.id.checkBoxLoggingFile)).setChecked(true);
		form.findViewById(R.id.buttonSubmit).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage);
		assertEquals(form.getString(R.string.FeedBack_FirstName_Error), message.getText().toString());

		((EditText) form.findViewById(R.id.editTextFirstName)).setText("Jan");
		form.findViewById(R.id.buttonSubmit).performClick();
		for (int i = 0; i < 200 && !form.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(form.isFinishing());
		List<SupportServer.Part> parts = SupportServer.received().get(0);
		assertEquals("SupportRequestXML", parts.get(0).name);
		assertTrue(parts.get(0).text().contains("jan@mail.example"));
		assertTrue(parts.get(0).text().contains("Falsepositive"));
		// escaped once for the XML
		assertTrue(parts.get(0).text().contains("NAME=\"SUBJECT\" VALUE=\"Tom &amp; Jerry\""));
		assertEquals("SupportRequestAttachment", parts.get(1).name);
		assertTrue(parts.get(1).fileName.endsWith(".zip"));
	}

	@Test
	public void passwordResetRequestIsSent() throws Exception {
		StubServers.start();
		SupportServer.clear();
		Application app = RuntimeEnvironment.getApplication();
		boolean[] sent = new boolean[1];
		FeedbackActivity feedback = new FeedbackActivity();
		Thread t = new Thread(() -> sent[0] = feedback.sendPasswordRequest(app));
		t.start();
		t.join(20000);
		assertTrue(sent[0]);
		assertTrue(SupportServer.received().get(0).get(0).text().contains("password reset request"));
	}
}

package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Trusted friends added, refused, edited, deleted and saved to the recipients file. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftRecipientsTest extends AntitheftTestBase {

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String enter(RecipientEditorBaseActivity e, String name, String phone) {
		e.myInputName.setText(name);
		e.myInputPhone.setText(phone);
		e.myPositiveButton.performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		return e.isFinishing() ? null : shadowOf(error).getMessage().toString();
	}

	private Activity next(ActivityController<RecipientCollectionActivity> c, Class<? extends Activity> editor) {
		return Robolectric.buildActivity(editor, shadowOf(c.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void friendFromContacts() {
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		RecipientAddActivity add = Robolectric.buildActivity(RecipientAddActivity.class).setup().get();
		add.onPickContactButtonClicked(null);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeContacts.ANNA));
		assertEquals("Anna", add.myInputName.getText().toString());
		add.myPositiveButton.performClick();
		assertTrue(add.isFinishing());
		Recipient anna = (Recipient) RecipientStore.getInstance(app).getSelectedItems().get(0);
		assertEquals(FakeContacts.PHONES, anna.getNumbers(app, true));
	}

	@Test
	public void friendsEditedAndSaved() {
		ActivityController<RecipientCollectionActivity> c = Robolectric.buildActivity(RecipientCollectionActivity.class).setup();
		RecipientCollectionActivity rc = c.get();
		rc.onAddReceipentButtonClicked(null);
		RecipientAddActivity add = (RecipientAddActivity) next(c, RecipientAddActivity.class);
		assertEquals(app.getString(R.string.MissingTelNum_Text), enter(add, "Mom", " "));
		assertEquals(app.getString(R.string.WrongTelNum_Text), enter(add, "Mom", "call mom"));
		assertEquals(null, enter(add, "Mom", "+421900555666"));
		rc.onAddReceipentButtonClicked(null);
		assertEquals(null, enter((RecipientAddActivity) next(c, RecipientAddActivity.class), "Dad", "+421900777888"));
		rc.onWindowFocusChanged(true);
		assertEquals(2, rc.myRecipientAdapter.getCount());

		rc.myRecipientAdapter.setSelectedPosition(1);
		rc.onEditReceipentButtonClicked(null);
		assertEquals(null, enter((RecipientEditActivity) next(c, RecipientEditActivity.class), "Mother", "+421900555666"));
		rc.onWindowFocusChanged(true);
		rc.myRecipientAdapter.setSelectedPosition(0);
		rc.onDeleteReceipentButtonClicked(null);
		yes();
		c.pause();

		RecipientStore stored = new RecipientStore(app);
		assertTrue(stored.loadSelection(true));
		List<Recipient> friends = stored.getSelectedItems();
		assertEquals(1, friends.size());
		assertEquals("Mother", friends.get(0).getDisplayName(app));
		assertEquals("+421900555666", friends.get(0).getNumbers(app, true).get(0));

		c.resume();
		shadowOf(rc).clickMenuItem(R.id.Antitheft_Menu_DeleteAll);
		yes();
		c.pause();
		assertFalse(new RecipientStore(app).loadSelection(true));
	}
}

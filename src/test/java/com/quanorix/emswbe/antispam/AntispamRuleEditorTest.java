package com.quanorix.emswbe.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.quanorix.emswbe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Add a rule typed or from a contact, refuse bad numbers and duplicates; edit a rule. */
@RunWith(RobolectricTestRunner.class)
public class AntispamRuleEditorTest extends AntispamTestBase {

	static AntispamRuleAddActivity typed(String name, String phone) {
		AntispamRuleAddActivity add = Robolectric.buildActivity(AntispamRuleAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.editTextRuleName)).setText(name);
		((EditText) add.findViewById(R.id.editTextRulePhone)).setText(phone);
		add.findViewById(R.id.buttonPositive).performClick();
		return add;
	}

	static String error() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void addsTypedAndRefusesBadOrDuplicateNumbers() {
		List rules = AntispamRulesListManager.getInstance(app).getSelectedItems();
		assertFalse(typed("Nobody", " ").isFinishing());
		assertEquals(app.getString(R.string.MissingTelNum_Text), error());
		assertFalse(typed("Bad", "55x01").isFinishing());
		assertEquals(app.getString(R.string.WrongTelNum_Text), error());

		AntispamRuleAddActivity add = typed("Spam", "+15550101");
		assertTrue(add.isFinishing());
		assertTrue(AntispamRulesListActivity.ChangesWereMade);
		AntispamRule r = (AntispamRule) rules.get(0);
		assertEquals("Spam", r.getDisplayName(app));
		assertFalse(r.isAllowSms() || r.isAllowMms() || r.isAllowInCall() || r.isAllowOutCall());

		assertFalse(typed("Again", "5550101").isFinishing());
		assertEquals(app.getString(R.string.MultipleItemDialog_Msg), error());
		assertEquals(1, rules.size());
	}

	@Test
	public void addsSomeNumbersOfAPickedContact() {
		contact("Ann", "5550201", "5550202");
		AntispamRuleAddActivity add = Robolectric.buildActivity(AntispamRuleAddActivity.class).setup().get();
		add.findViewById(R.id.buttonPickContact).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/ann/1")));
		assertEquals("Ann", add.myEditTextName.getText().toString());
		add.myPhoneSelector.setSelectedItems(java.util.Arrays.asList(1));
		add.findViewById(R.id.buttonPositive).performClick();
		assertTrue(add.isFinishing());
		AntispamRule r = (AntispamRule) AntispamRulesListManager.getInstance(app).getSelectedItems().get(0);
		assertEquals("[5550202]", r.getPhoneNumbers(app, true).toString());
	}

	@Test
	public void editChangesNameAndVerdicts() {
		List rules = AntispamRulesListManager.getInstance(app).getSelectedItems();
		rules.add(rule("Bob", "5550301", false, false, false, false));
		Intent i = new Intent(app, AntispamRuleEditActivity.class).setAction("ANTISPAM_EDIT_RULE").putExtra("ANTISPAM_RULE_INDEX", 0);
		AntispamRuleEditActivity edit = Robolectric.buildActivity(AntispamRuleEditActivity.class, i).setup().get();
		assertEquals("5550301", edit.myEditTextPhone.getText().toString());
		edit.myEditTextName.setText("Bob Spam");
		edit.myRuleSMS.setSelection(1);
		edit.findViewById(R.id.buttonPositive).performClick();
		assertTrue(edit.isFinishing());
		AntispamRule r = (AntispamRule) rules.get(0);
		assertEquals("Bob Spam", r.getDisplayName(app));
		assertTrue(r.isAllowSms());
		assertFalse(r.isAllowMms());
	}
}

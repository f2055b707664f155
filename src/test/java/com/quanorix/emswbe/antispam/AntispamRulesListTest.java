package com.quanorix.emswbe.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules list shows the verdicts; select, delete selected, save and reload, clear all. */
@RunWith(RobolectricTestRunner.class)
public class AntispamRulesListTest extends AntispamTestBase {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(button).performClick();
	}

	@Test
	public void showsSelectsDeletesSavesAndClears() {
		AntispamRulesListManager m = AntispamRulesListManager.getInstance(app);
		m.save(Arrays.asList(rule("Bob", "5550101", false, true, false, true), rule("Alice", "5550102", true, true, true, true)));
		m.clearSelection();
		AntispamRulesListActivity a = Robolectric.buildActivity(AntispamRulesListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.rulesListView);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		View bob = list.getChildAt(1);
		assertEquals("Bob", text(bob, R.id.textViewPhone));
		assertEquals("Block Allow Block Allow", text(bob, R.id.textViewSMSBlock) + " " + text(bob, R.id.textViewMMSBlock) + " "
				+ text(bob, R.id.textViewInCallBlock) + " " + text(bob, R.id.textViewOutCallBlock));

		list.getOnItemLongClickListener().onItemLongClick(list, bob, 1, 1);
		click(R.id.deleteReceipentButton);
		click(R.id.buttonPositive);
		assertEquals(1, list.getCount());
		assertEquals(1, m.getSelectedItems().size());

		shadowOf(a).clickMenuItem(R.id.Antispam_Menu_SaveRules);
		click(R.id.buttonPositive);
		m.clearSelection();
		assertTrue(m.loadSelection(true));
		assertEquals("Alice 5550102", ((AntispamRule) m.getSelectedItems().get(0)).getDisplayName(app) + " "
				+ ((AntispamRule) m.getSelectedItems().get(0)).getPhoneNumbers(app, true).get(0));

		shadowOf(a).clickMenuItem(R.id.Antispam_Menu_ClearRules);
		click(R.id.buttonPositive);
		assertEquals(0, list.getCount());
		assertEquals(0, m.getSelectedItems().size());
		assertTrue(AntispamRulesListActivity.ChangesWereMade);
	}

	@Test
	public void ruleWithNoNumberTickedKeepsTheRulesAfterIt() {
		contact("Ann", "5550201");
		Contact ann = Contact.createFrom(app, Uri.parse("content://com.android.contacts/contacts/lookup/ann/1"));
		AntispamRulesListManager m = AntispamRulesListManager.getInstance(app);
		// Ann blocks everything, and no number of hers is ticked
		m.save(Arrays.asList(new AntispamRule(ann, new ArrayList(), new AntispamRulesListData()),
				rule("Alice", "5550102", true, true, true, true)));
		m.clearSelection();
		assertTrue(m.loadSelection(true));
		assertEquals(2, m.getSelectedItems().size());
	}
}

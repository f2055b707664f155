package com.quanorix.emswbe.activation.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.activation.IssueItem;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.main.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu's Activation item opens the activation screen with the licence state and its options. */
@RunWith(RobolectricTestRunner.class)
public class ActivationMenuTest extends ActivationTestBase {

	@Test
	public void activationItemOpensTheActivationScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		String title = main.getString(R.string.MenuItem_Activation_Item);
		assertTrue(idleUntil(() -> position(menu.getAdapter(), title) >= 0));
		int position = position(menu.getAdapter(), title);
		menu.performItemClick(null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivationActivity.class.getName(), started.getComponent().getClassName());

		WebActivationActivity screen = Robolectric.buildActivity(WebActivationActivity.class, started).setup().get();
		assertEquals(screen.getString(R.string.ActivationHeaderNotAct), ((TextView) screen.findViewById(R.id.activation_Date)).getText().toString());
		ListView options = (ListView) screen.findViewById(R.id.listViewItemsToFix);
		// remote administration is built in (feature 3), so activation with username and password is the option offered
		assertEquals(1, options.getAdapter().getCount());
		assertEquals(screen.getString(R.string.ActivationTypeActivity_Activation), ((IssueItem) options.getAdapter().getItem(0)).getName());
		options.performItemClick(null, 0, 0);
		assertEquals(ActivateActivation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	static int position(ListAdapter adapter, String title) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MenuItem && title.equals(((MenuItem) adapter.getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}
}

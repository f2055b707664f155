package com.quanorix.emswbe.activation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.main.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without a licence the state the app reads is NotActivated and the licensed items stay disabled. */
@RunWith(RobolectricTestRunner.class)
public class ActivationStateTest extends ActivationTestBase {

	@Test
	public void stateStaysNotActivatedAndLicensedItemsAreDisabled() throws Exception {
		assertEquals(ActivationStatus.NotActivated, new ActivationChecker(app).getState());
		ActivationStatusProvider provider = app;
		provider.refresh();
		assertEquals(ActivationStatus.NotActivated, provider.getState());
		assertFalse(provider.isLicenseActive());
		assertFalse(new ActivationAwareReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		}.canContinue(app));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		int[] licensed = { R.string.MenuItem_Antivirus_Header, R.string.MenuItem_Antispam_Header, R.string.MenuItem_Antitheft_Header,
				R.string.MenuItem_SecurityAudit_Header, R.string.MenuItem_Update_Header, R.string.MenuItem_Password_Header };
		assertTrue(idleUntil(() -> item(menu, main.getString(R.string.MenuItem_Activation_Item)) != null));
		for (int title : licensed) {
			assertFalse(main.getString(title), item(menu, main.getString(title)).isEnabled());
		}
		assertTrue(item(menu, main.getString(R.string.MenuItem_Activation_Item)).isEnabled());
	}

	private static MenuItem item(ListView menu, String title) {
		for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle())) {
				return (MenuItem) item;
			}
		}
		return null;
	}
}

package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.main.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The antitheft menu rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftMenuTest extends AntitheftTestBase {

	@Test
	public void rowsOpenTheirScreens() {
		AntitheftActivity a = Robolectric.buildActivity(AntitheftActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		Class<?>[] screens = { TrustedSimActivity.class, RecipientCollectionActivity.class, SettingsActivity.class,
				SmsCommandsActivity.class, HelpActivity.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		Intent last = null;
		for (int row = 0; row < screens.length; row++) {
			list.performItemClick(null, row, row);
			last = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[row].getName(), last.getComponent().getClassName());
		}
		assertEquals(3, last.getIntExtra("HELP_FILE_NAME", 0));
	}
}

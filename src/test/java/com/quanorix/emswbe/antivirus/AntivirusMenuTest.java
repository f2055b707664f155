package com.quanorix.emswbe.antivirus;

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

/** The antivirus menu rows open folder scan, scan logs, quarantine, settings and help. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusMenuTest extends AvTestBase {

	@Test
	public void rowsOpenTheirScreens() {
		AntivirusActivity a = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		assertEquals(6, list.getAdapter().getCount());
		Class<?>[] screens = { ScanFolderActivity.class, ScanLogsActivity.class, QuarantineActivity.class,
				SettingsTabActivity.class, HelpActivity.class };
		Intent last = null;
		for (int row = 1; row <= 5; row++) {
			list.performItemClick(null, row, row);
			last = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[row - 1].getName(), last.getComponent().getClassName());
		}
		assertEquals(1, last.getIntExtra("HELP_FILE_NAME", 0));
	}
}

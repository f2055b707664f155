package com.quanorix.emswbe.antispam;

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

/** The antispam menu rows open the rules list, settings, logs and help. */
@RunWith(RobolectricTestRunner.class)
public class AntispamMenuTest extends AntispamTestBase {

	@Test
	public void rowsOpenTheirScreens() {
		AntispamActivity a = Robolectric.buildActivity(AntispamActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		Class<?>[] screens = { AntispamRulesListActivity.class, AntispamSettingsActivity.class, AntispamLogsActivity.class,
				HelpActivity.class };
		Intent last = null;
		for (int row = 0; row < 4; row++) {
			list.getOnItemClickListener().onItemClick(list, null, row, row);
			last = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[row].getName(), last.getComponent().getClassName());
		}
		assertEquals(2, last.getIntExtra("HELP_FILE_NAME", 0));
	}
}

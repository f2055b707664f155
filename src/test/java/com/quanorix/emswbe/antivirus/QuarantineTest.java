package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quanorix.emswbe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The quarantine lists quarantined files; restore, delete and delete all do what they say. */
@RunWith(RobolectricTestRunner.class)
public class QuarantineTest extends AvTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void restoreDeleteAndDeleteAll() throws Exception {
		File[] files = new File[4];
		for (int i = 0; i < files.length; i++) {
			files[i] = infected(tmp.getRoot(), "f" + i + ".bin");
			assertEquals(0, ScanManager.getInstance().quarantineFile(files[i].getPath(), 1));
			assertFalse(files[i].exists());
			Thread.sleep(5);
		}
		ActivityController<QuarantineActivity> c = Robolectric.buildActivity(QuarantineActivity.class).setup();
		QuarantineActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.quarantineListView);
		assertEquals(4, list.getAdapter().getCount());
		// newest first
		assertEquals(files[3].getPath(), ((QuarantineItem) list.getAdapter().getItem(0)).name);

		list.performItemClick(null, 0, 0);
		press(R.id.editReceipentButton);
		press(R.id.buttonPositive);
		assertTrue(files[3].exists());

		list.performItemClick(null, 0, 0);
		press(R.id.deleteReceipentButton);
		press(R.id.buttonPositive);
		assertFalse(files[2].exists());
		assertEquals(2, ScanManager.getInstance().getQuarantineItems().size());

		a.onOptionsItemSelected(new RoboMenuItem(R.id.Antivirus_Quarantine_DeleteAll));
		press(R.id.buttonPositive);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ScanManager.getInstance().getQuarantineItems().size());
		assertFalse(files[0].exists() || files[1].exists());
	}
}

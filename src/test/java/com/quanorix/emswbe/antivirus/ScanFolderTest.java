package com.quanorix.emswbe.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.quanorix.emswbe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The folder scan browses (into a folder, up, home) and scans the ticked folder. */
@RunWith(RobolectricTestRunner.class)
public class ScanFolderTest extends AvTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void browsesAndScansTickedFolder() throws Exception {
		File bad = infected(new File(tmp.getRoot(), "box/inner"), "bad.zip");
		ScanFolderActivity a = Robolectric.buildActivity(ScanFolderActivity.class).setup().get();
		TextView path = (TextView) a.findViewById(R.id.actualPathTextView);
		assertEquals("/", path.getText().toString());

		a.ChangeDirectory(tmp.getRoot());
		a.findViewById(R.id.buttonUp).performClick();
		assertEquals(tmp.getRoot().getParent(), path.getText().toString());
		a.findViewById(R.id.buttonHome).performClick();
		assertEquals("/", path.getText().toString());

		a.ChangeDirectory(tmp.getRoot());
		assertEquals(1, a.myFileItemAdapter.getCount());
		((FileItem) a.myFileItemAdapter.getItem(0)).setSelected(true);
		a.findViewById(R.id.buttonScan).performClick();
		assertNotNull(started(OnAccessDlgActivity.class));
		assertEquals(bad.getPath(), ScanStateHolder.pollPendingThreat().title);
	}
}

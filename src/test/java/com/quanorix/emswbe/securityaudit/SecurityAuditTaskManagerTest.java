package com.quanorix.emswbe.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.securityaudit.audit.ProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;

/** The task manager lists running processes and tasks and ends the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditTaskManagerTest extends SecurityAuditTestBase {

	@Test
	public void listsProcessesAndTasksAndEndsTheChosen() throws Exception {
		String pkg = app.getPackageName();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ShadowActivityManager sam = shadowOf(am);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 4242, new String[] {pkg});
		sam.setProcesses(Collections.singletonList(process));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(pkg, MainActivity.class.getName());
		sam.setTasks(Collections.singletonList(task));
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		TaskManagerTabActivity a = Robolectric.buildActivity(TaskManagerTabActivity.class).setup().get();
		ListView processes = (ListView) a.findViewById(R.id.listViewProcesses);
		ListView tasks = (ListView) a.findViewById(R.id.listViewTasks);
		assertTrue(idleUntil(() -> processes.getAdapter().getCount() == 1 && tasks.getAdapter().getCount() == 1));
		assertEquals(pkg, ((ProcessInfo) processes.getAdapter().getItem(0)).getName());
		assertEquals(pkg, ((ProcessInfo) tasks.getAdapter().getItem(0)).getName());
		TextView memory = (TextView) processes.getAdapter().getView(0, null, processes).findViewById(R.id.textViewProcessMemory);
		assertTrue(memory.getText().toString().startsWith("Memory: "));

		processes.performItemClick(null, 0, 0);
		assertEquals(pkg, sam.getBackgroundPackage());
	}
}

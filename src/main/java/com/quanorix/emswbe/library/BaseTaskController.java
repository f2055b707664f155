/*
 * Finds the running task rooted at the lock screen activity and picks a controller by platform
 * level. create returns TaskToFrontMover on API 11 or newer and LegacyTaskController otherwise,
 * and subclasses act through removeAt on the task id that indexOf reports.
 */
package com.quanorix.emswbe.library;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.quanorix.emswbe.antitheft.LockActivity;

import java.util.List;

public abstract class BaseTaskController implements ItemIndex {

	protected final ActivityManager activityManager;
	
	protected BaseTaskController (Context context) {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public static ItemIndex create(Context context) {
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
		// comparison.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion >= 11) {
			return new TaskToFrontMover(context);
		}
		
		return new LegacyTaskController(context);
	}
	
	// Returns the id of the task whose base activity is the lock screen, or -1
	@Override
	public int indexOf(String classname) {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(99);

		int lockTaskId = -1;

		// The scan covers at most 99 tasks, and a later match overwrites an earlier one, so the
		// last matching task in the list wins.
		for (int ii = 0; ii < runningTaskInfos.size(); ii++) {
			if (runningTaskInfos.get(ii).baseActivity.getClassName().equals(LockActivity.class.getName())) {
				lockTaskId = runningTaskInfos.get(ii).id;
			}
		}
		return lockTaskId;
		
	}

	
	
}

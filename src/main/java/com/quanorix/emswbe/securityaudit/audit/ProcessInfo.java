/*
 * Captures one running app process, service or task as an icon bitmap, a name, total PSS memory,
 * uid, pid and a background flag. Each public constructor runs the private no-arg constructor, so
 * the fields start at their defaults, and then calls the matching parse method. Each parse method
 * catches any Exception and only logs it. A failure part-way through keeps the fields already set
 * and leaves the rest at their defaults, such as an empty name and -1 memory. For task entries,
 * findPid gets the pid by matching the package name against ps output.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quanorix.emswbe.library.ProtectionFlags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.StringTokenizer;

public class ProcessInfo implements Serializable {

	private Bitmap icon = null;
	private String name = "";
	private int memoryPss = -1;
	private int uid = -1;
	private int pid = -1;
	private boolean background = false;

	private ProcessInfo() {
	}

	public ProcessInfo(ActivityManager.RunningAppProcessInfo info, PackageManager pm,
			ActivityManager activityManager) {
		this();
		this.parseAppProcessInfo(info, pm, activityManager);
	}

	public ProcessInfo(ActivityManager.RunningServiceInfo info, PackageManager pm,
			ActivityManager activityManager) {
		this();
		this.parseServiceInfo(info, pm, activityManager);
	}

	public ProcessInfo(ActivityManager.RunningTaskInfo info, String ps, PackageManager pm,
			ActivityManager activityManager) {
		this();
		this.parseTaskInfo(info, ps, pm, activityManager);
	}

	/**
	 * Splits each non-empty ps line on tabs and spaces. The second token becomes spid and every
	 * other token overwrites name, so name ends up as the last column. For example, "u0_a5 1234 99
	 * ... com.example.app" with pName "com.example.app" returns 1234. The first match wins, and -1
	 * is returned when no line matches. A missing or non-numeric second column throws
	 * NumberFormatException, which only the caller's catch handles.
	 */
	private int findPid(String pName, String psResult) {

		int res = -1;
		BufferedReader br = new BufferedReader(new StringReader(psResult));
		try {
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.length() > 0) {
					String name = "";
					String spid = "";
					StringTokenizer st = new StringTokenizer(line, "\t ");
					int cnt = 0;
					while (st.hasMoreTokens()) {
						if (cnt == 1) {
							spid = st.nextToken();
						} else {
							name = st.nextToken();
						}
						cnt++;
					}
					if (pName.equals(name)) {
						res = Integer.parseInt(spid);
						break;
					}
				}
			}
		} catch (IOException e1) {
			ProtectionFlags.getInstance().sendLog(8, 0x10000000, 0x03000502,
					"ProcessInfo.getPid().catch+=" + e1.getMessage());
			ProtectionFlags.getInstance().sendLog(
					8,
					0x10000000,
					0x03000502,
					"ProcessInfo.getPid().printStackTrace+="
							+ ProtectionFlags.stackTraceToString(e1
									.getStackTrace()));
			e1.printStackTrace();
		}

		return res;
	}

	private void parseAppProcessInfo(ActivityManager.RunningAppProcessInfo info,
			PackageManager pm, ActivityManager activityManager) {
		try {
			// The last pkgList entry supplies both the icon and the ApplicationInfo below. An
			// empty pkgList throws here, which leaves every field at its default.
			Drawable dIcon = pm.getApplicationIcon(info.pkgList[info.pkgList.length - 1]);

			// Icons that are not BitmapDrawable are drawn into a new bitmap.
			this.icon = drawableToBitmap(dIcon);

			this.name = info.processName;

			// Only one pid is requested, so element 0 holds its memory info; getTotalPss is in
			// kilobytes.
			this.memoryPss = activityManager
					.getProcessMemoryInfo(new int[] { info.pid })[0]
					.getTotalPss();

			this.uid = info.uid;
			this.pid = info.pid;

			ApplicationInfo appInfo = pm.getApplicationInfo(
					info.pkgList[info.pkgList.length - 1],
					PackageManager.GET_META_DATA);

			// background is true exactly when FLAG_SYSTEM is clear, which means it is true for
			// non-system apps.
			this.background = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM;

		} catch (Exception ex) {
			ProtectionFlags
					.getInstance()
					.sendLog(8, 0x10000000, 0x03000502,
							"ProcessInfo.parseAppInfo()ProcessInfo.catch+="
									+ ex.getMessage());
			ProtectionFlags
					.getInstance()
					.sendLog(8, 0x10000000, 0x03000502,
							"ProcessInfo.parseAppInfo().printStackTrace+="
									+ ProtectionFlags.stackTraceToString(ex
											.getStackTrace()));
			Log.e("ProcessInfo", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}

	}

	private void parseServiceInfo(ActivityManager.RunningServiceInfo info, PackageManager pm,
			ActivityManager activityManager) {
		try {
			// The icon comes from the service's owning package, and the name is the service class
			// name.
			ServiceInfo serviceInfo = pm.getServiceInfo(info.service,
					PackageManager.GET_META_DATA);

			this.icon = drawableToBitmap(pm
					.getApplicationIcon(serviceInfo.applicationInfo.packageName));

			this.name = info.service.getClassName();

			this.memoryPss = activityManager
					.getProcessMemoryInfo(new int[] { info.pid })[0]
					.getTotalPss();

			this.uid = info.uid;
			this.pid = info.pid;

			ServiceInfo sinfo = pm.getServiceInfo(info.service,
					PackageManager.GET_META_DATA);

			this.background = (sinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM;

		} catch (Exception ex) {
			ProtectionFlags
					.getInstance()
					.sendLog(8, 0x10000000, 0x03000502,
							"ProcessInfo.parseAppInfo()ServiceInfo.catch+="
									+ ex.getMessage());
			ProtectionFlags
					.getInstance()
					.sendLog(8, 0x10000000, 0x03000502,
							"ProcessInfo.parseAppInfo().printStackTrace+="
									+ ProtectionFlags.stackTraceToString(ex
											.getStackTrace()));
			Log.e("ProcessInfo", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
	}

	private void parseTaskInfo(ActivityManager.RunningTaskInfo info, String ps,
			PackageManager pm, ActivityManager activityManager) {
		try {
			// Tasks are named by the base activity's package, and uid is never assigned on this
			// path, so it stays -1.
			this.icon = drawableToBitmap(pm
					.getApplicationIcon(info.baseActivity.getPackageName()));

			this.name = info.baseActivity.getPackageName();

			// If no ps line matches, pid stays -1 and that value is passed to
			// getProcessMemoryInfo.
			this.pid = this.findPid(info.baseActivity.getPackageName(), ps);
			this.memoryPss = activityManager
					.getProcessMemoryInfo(new int[] { this.pid })[0]
					.getTotalPss();

			ApplicationInfo appInfo = pm.getApplicationInfo(
					info.baseActivity.getPackageName(),
					PackageManager.GET_META_DATA);

			this.background = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM;

		} catch (Exception ex) {
			ProtectionFlags.getInstance().sendLog(8, 0x10000000, 0x03000502,
					"ProcessInfo.parseAppInfo()TaskInfo.catch+=" + ex.getMessage());
			ProtectionFlags
					.getInstance()
					.sendLog(8, 0x10000000, 0x03000502,
							"ProcessInfo.parseAppInfo().printStackTrace+="
									+ ProtectionFlags.stackTraceToString(ex
											.getStackTrace()));
			Log.e("ProcessInfo", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
	}

	/**
	 * A BitmapDrawable returns its own bitmap. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap at its intrinsic size. Each size is clamped to at least 1 because a drawable with no
	 * intrinsic size reports -1 and createBitmap rejects non-positive sizes, so a -1 by 48
	 * drawable yields a 1 by 48 bitmap.
	 */
	private static Bitmap drawableToBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	public Bitmap getIcon() {
		return this.icon;
	}

	public String getName() {
		return this.name;
	}

	public int getMemoryPss() {
		return this.memoryPss;
	}

	public boolean isBackground() {
		return background;
	}

}

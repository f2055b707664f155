/*
 * Collects the running app processes, services and tasks as ProcessInfo arrays and pushes them to
 * three AuditListener instances. start launches a TaskManagerPoller on a new thread. refresh
 * updates all three listeners synchronously while holding the lock that also guards the listener
 * setters. All three listeners must be set before refresh or a poll runs, because both call them
 * without null checks. killPackage ends a package and then forces a refresh.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.securityaudit.AuditListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskManager implements AuditMonitor {

	final ActivityManager activityManager;

	final PackageManager packageManager;

	AuditListener serviceListener;
	AuditListener taskListener;
	AuditListener processListener;

	/**
	 * The default is five minutes: 1000 * 60 * 5 = 300000 ms.
	 */
	volatile int intervalMs;

	Handler handler;

	final Lock lock;

	/**
	 * It is volatile because skipNext may set it on a different thread from the poller that reads
	 * and clears it.
	 */
	volatile boolean skipNextUpdate;

	volatile boolean running;

	public TaskManager(Context context) {
		this.activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		this.packageManager = context.getPackageManager();
		this.intervalMs = 1000 * 60 * 5;

		this.handler = null;
		this.lock = new ReentrantLock();

	}

	/**
	 * Runs ps and returns its whole stdout, read in 256-char chunks, or null if reading fails.
	 * Whether or not reading succeeded, the finally block closes the reader and the process's
	 * error and output streams and then destroys the process.
	 */
	private String readPsOutput() {

		InputStreamReader in = null;
		String result = null;
		Process process = null;

		try {

			StringBuilder stdout = new StringBuilder();
			process = Runtime.getRuntime().exec("ps");

			if (process == null) {
				return result;
			}

			char[] buffer = new char[256];
			int bytesRead;
			in = new InputStreamReader(process.getInputStream());

			while ((bytesRead = in.read(buffer)) != -1) {
				stdout.append(buffer, 0, bytesRead);
			}
			result = stdout.toString();

		} catch (IOException e) {
			ProtectionFlags.getInstance().sendLog(8, 0x10000000, 0x03000502,
					"TaskManager.psCommand().catch+=" + e.getMessage());
			ProtectionFlags.getInstance().sendLog(
					8,
					0x10000000,
					0x03000502,
					"TaskManager.psCommand().printStackTrace+="
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e2) {
				if (LogFile.loggingEnabled) {
					e2.printStackTrace();
				}
			}
			if (process != null) {
				try {
					process.getErrorStream().close();
					process.getOutputStream().close();
				} catch (IOException e3) {
					if (LogFile.loggingEnabled) {
						e3.printStackTrace();
					}
				}
				process.destroy();
			}

		}

		return result;

	}

	/**
	 * Start refresher thread
	 */
	@Override
	public void start() {
		this.running = true;
		new Thread(new TaskManagerPoller(this)).start();
	}

	/**
	 * Connects broadcasting handler
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setProcessListener(AuditListener l) {
		this.lock.lock();
		this.processListener = l;
		this.lock.unlock();
	}

	/**
	 * Passes the ProcessInfo name as the package name; for task entries that name is the base
	 * activity's package.
	 */
	@Override
	public boolean kill(ProcessInfo p) {
		return killPackage(p.getName());
	}

	/**
	 * Kill application by package name
	 * 
	 * @param packageName
	 *            name of package to kill
	 * @return always true
	 */
	public boolean killPackage(String packageName) {
		try {
			// On API 8 and later, killBackgroundProcesses is looked up and invoked by reflection,
			// and older levels call restartPackage. Any exception falls back to restartPackage.
			// The finally refresh runs even if that fallback throws, so the listeners must be set
			// before any kill.
			if (Tools.isApiLevelAtLeast8()) {
				final Class<?> clazz = ActivityManager.class;
				final Method method = clazz.getMethod(
						"killBackgroundProcesses", String.class);
				method.setAccessible(true);
				method.invoke(activityManager, packageName);
			} else {
				activityManager.restartPackage(packageName);
			}
		} catch (Exception ex) {
			ProtectionFlags.getInstance().sendLog(8, 0x10000000, 0x03000502,
					"TaskManager.kill().catch+=" + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(
					8,
					0x10000000,
					0x03000502,
					"TaskManager.kill().printStackTrace+="
							+ ProtectionFlags.stackTraceToString(ex
									.getStackTrace()));
			Log.e("TASK_MANAGER", String.valueOf(ex.getMessage()));
			activityManager.restartPackage(packageName);
		} finally {
			this.refresh();// force refresh
		}
		return true;
	}

	@Override
	public void setServiceListener(AuditListener pListener) {
		this.lock.lock();
		this.serviceListener = pListener;
		this.lock.unlock();
	}

	/**
	 * Requests at most 99 tasks and runs ps once, sharing its output with every task's pid lookup.
	 * A null ps result makes findPid throw inside ProcessInfo, where the error is caught and
	 * logged and the pid stays -1.
	 */
	public ProcessInfo[] getRunningTasks() {

		List<ActivityManager.RunningTaskInfo> taskInfos = this.activityManager
				.getRunningTasks(99);
		ProcessInfo res[] = new ProcessInfo[taskInfos.size()];
		String readOut = readPsOutput();
		for (int i = 0; i < taskInfos.size(); i++) {
			res[i] = new ProcessInfo(taskInfos.get(i), readOut,
					this.packageManager, this.activityManager);
		}

		return res;

	}

	@Override
	public void setTaskListener(AuditListener l) {
		this.lock.lock();
		this.taskListener = l;
		this.lock.unlock();
	}

	public ProcessInfo[] getRunningServices() {

		// Requests at most 99 services, each becoming one ProcessInfo in list order.
		List<ActivityManager.RunningServiceInfo> serviceInfos = this.activityManager
				.getRunningServices(99);
		ProcessInfo res[] = new ProcessInfo[serviceInfos.size()];
		for (int i = 0; i < serviceInfos.size(); i++) {
			res[i] = new ProcessInfo(serviceInfos.get(i), this.packageManager,
					this.activityManager);
		}
		return res;
	}

	public ProcessInfo[] getRunningProcesses() {

		List<ActivityManager.RunningAppProcessInfo> processInfos = this.activityManager
				.getRunningAppProcesses();
		ProcessInfo res[] = new ProcessInfo[processInfos.size()];
		for (int i = 0; i < processInfos.size(); i++) {
			res[i] = new ProcessInfo(processInfos.get(i), this.packageManager,
					this.activityManager);
		}
		return res;
	}

	@Override
	public void stop() {
		this.running = false;

	}

	/**
	 * Skip next update
	 */
	public void skipNext() {
		// TaskManagerPoller reads this flag between its stages, clears it and ends the pass early.
		this.skipNextUpdate = true;
	}

	@Override
	public void refresh() {

		// Holds the lock across all three updates so the setters cannot replace a listener
		// mid-refresh; the order is processes, then services, then tasks.
		this.lock.lock();
		this.processListener.update(this.getRunningProcesses());
		this.serviceListener.update(this.getRunningServices());
		this.taskListener.update(this.getRunningTasks());
		this.lock.unlock();
	}

}

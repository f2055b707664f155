/*
 * Defers a log cleanup: run blocks its own thread for one second and then calls CleanupLogs on the
 * receiver with the log name, context, limit, mode and extra fixed at construction.
 */
package com.quanorix.emswbe.antispam;

import android.content.Context;

import com.quanorix.emswbe.library.ProtectionFlags;

/**
 * Runnable that waits a second and then cleans up the logs.
 */


class CleanupSleeper implements Runnable
{
	final AntispamIntentReceiver receiver;
	
	volatile String logName = null;
	volatile Context context = null;
	/**
	 * These three values are passed unchanged to CleanupLogs.
	 */
	int limit, mode, extra;

	public CleanupSleeper(final AntispamIntentReceiver receiver, final Context context, final String logName, final int limit, final int mode, final int extra )
	{
	    this.receiver = receiver;
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "+AntispamIntentReceiver.Sleeper()");
		this.context = context;
		this.logName = logName;
	    this.limit = limit;
	    this.mode = mode;
	    this.extra = extra;
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "+AntispamIntentReceiver.Sleeper()");
	}

	@Override
	public void run()
	{
		try
		{
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "+AntispamIntentReceiver.Sleeper.run()");
			Thread.sleep(1000);
			this.receiver.CleanupLogs(this.logName, this.context, this.limit, this.mode, this.extra);
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "-AntispamIntentReceiver.Sleeper.run()");
		}
		catch(final InterruptedException ie)
		{
			// Only an interrupt during the wait is caught here; it is logged, and the thread ends
			// without running the cleanup.
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "+AntispamIntentReceiver.Sleeper.run() Exception:stackTrace=" + ProtectionFlags.stackTraceToString(ie.getStackTrace()));
		}
	}
}

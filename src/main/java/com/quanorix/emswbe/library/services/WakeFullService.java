/*
 * Runs each queued intent on the IntentService worker while holding one partial wake lock shared
 * by the whole process. getLock creates that lock once and makes it reference counted.
 * onHandleIntent acquires the lock, calls the subclass's doWork, and releases it in a finally
 * block, so the device can sleep even if doWork throws.
 */
package com.quanorix.emswbe.library.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public abstract class WakeFullService extends IntentService
{
	private static final boolean bLocDbgMsg = false;

	private static PowerManager.WakeLock myStaticLock = null;
	
	public WakeFullService(String name)
	{
		// The worker thread always gets this fixed name.
		super("Ems-WakeFull-Service");
	}

	public static void acquireStaticLock(Context context)
	{
	}

	private synchronized static PowerManager.WakeLock getLock(Context context)
	{
		if (bLocDbgMsg)
			Log.i("Ems", "+getLock myStaticLock: myStaticLock=" + myStaticLock);
			
		if (null == myStaticLock)
		{
			PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
			myStaticLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeFullService.class.getName());

			myStaticLock.setReferenceCounted(true); 
			
		}

		if (bLocDbgMsg)
			Log.i("Ems", "-getLock myStaticLock: myStaticLock=" + myStaticLock);

		return (myStaticLock);
	}

	abstract void doWork(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (bLocDbgMsg)
			Log.i("Ems", "+onHandleIntent myStaticLock: myStaticLock=" + myStaticLock);

		try
		{
			getLock(this).acquire(); 
			doWork(intent);
		} 
		finally
		{
			// The isHeld check guards the release; with reference counting, each acquire above is
			// matched by exactly one release.
			if (getLock(this).isHeld())
				getLock(this).release();
		}

		if (bLocDbgMsg)
			Log.i("Ems", "-onHandleIntent myStaticLock: myStaticLock=" + myStaticLock);
	}
}

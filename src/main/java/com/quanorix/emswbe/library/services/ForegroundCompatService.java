/*
 * Gives a service one way to enter and leave the foreground by looking up foreground methods on
 * its runtime class through reflection. onCreate resolves startForeground and stopForeground, or
 * setForeground if either is missing, and the compat methods call whichever was found. onCreate
 * must run before either compat method, because it sets the notification manager and the method
 * handles.
 */
package com.quanorix.emswbe.library.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import java.lang.reflect.Method;


public abstract class ForegroundCompatService extends Service
{
	private NotificationManager _nm;
	private Method _setForeground;
	private Method _startForeground;
	private Method _stopForeground;
	/**
	 * These argument arrays are reused on every call rather than allocated each time.
	 */
	private Object[] _setForegroundArgs = new Object[1];
	private Object[] _startForegroundArgs = new Object[2];
	private Object[] _stopForegroundArgs = new Object[1];

	private static final Class[] mSetForegroundSignature = new Class[] {
		boolean.class
	};
	private static final Class[] mStartForegroundSignature = new Class[] {
		int.class, Notification.class
	};
	private static final Class[] mStopForegroundSignature = new Class[] {
		boolean.class, 
	};

	/**
	 * All exceptions are dropped, including the NullPointerException from a null method, so a call
	 * with no resolved method does nothing.
	 */
	void invokeMethod (Method method, Object[] args)
	{
		try
		{ 
			method.invoke(this, args);
		} 
		catch (Exception exception)
		{
		}
	}

	@Override
	public void onCreate()
	{
		_nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

		try
		{
			_startForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			_stopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} 
		catch (NoSuchMethodException e)
		{
			// Both handles are cleared so that a found startForeground is never paired with a
			// missing stopForeground; the setForeground path then serves both directions.
			_startForeground = _stopForeground = null;
			try
			{
				_setForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
			} 
			catch (NoSuchMethodException exception)
			{
			}
		}
	}

	public void startForegroundCompat(int id, Notification notification) 
	{
		if (_startForeground != null)
		{
			_startForegroundArgs[0] = Integer.valueOf(id);
			_startForegroundArgs[1] = notification;
			invokeMethod(_startForeground, _startForegroundArgs);
		}
		else
		{
			_setForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(_setForeground, _setForegroundArgs);
		}
	}

	public void stopForegroundCompat(int id)
	{
		if (_stopForeground != null)
		{
			_stopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(_stopForeground, _stopForegroundArgs);
		}
		else
		{
			// On the fallback path the notification is cancelled by id before the service leaves
			// the foreground.
			_nm.cancel(id);
			_setForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(_setForeground, _setForegroundArgs);
		}
	}
}

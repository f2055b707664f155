package com.quanorix.emswbe.library;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Class allowing to move existing task to front.
 * All methods are Android specific. 
 */
public class TaskToFrontMover extends BaseTaskController{
	
	Method moveTaskToFrontMethod;
	
	/**
	 * Creates instance of the {@link TaskToFrontMover} class and initializes
	 * all necessary methods.
	 * @param context
	 */
	protected TaskToFrontMover(Context context) {
		super(context);
		Class<?>[] setGetTypes = { int.class, int.class };
		try {
			moveTaskToFrontMethod = ActivityManager.class.getMethod("moveTaskToFront", setGetTypes);
			moveTaskToFrontMethod.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
			moveTaskToFrontMethod = null;
		}
	}
	
	/**
	 * Move task to front.
	 */
	@Override
	public void removeAt(int taskPosition) {
		if(moveTaskToFrontMethod != null) {
			try {
				moveTaskToFrontMethod.invoke(activityManager, taskPosition, 0); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

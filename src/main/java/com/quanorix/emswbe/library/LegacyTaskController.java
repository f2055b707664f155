/*
 * Brings a task to the front on older platforms by calling ActivityManagerNative with the task id.
 */
package com.quanorix.emswbe.library;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.os.RemoteException;

public class LegacyTaskController extends BaseTaskController {

	protected LegacyTaskController(Context context) {
		super(context);
	}

	@Override
	public void removeAt(int index) {
		try {
			// index is treated as a task id, as returned by indexOf. A RemoteException is printed
			// and swallowed, so the caller never learns of the failure.
			ActivityManagerNative.getDefault().moveTaskToFront(null, null, index, 0, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Handles two broadcast actions: boot completion is only logged when logging is on, while
 * TRIGGER_WAKEFULL_SERVICE takes EmsPeriodicService's static lock and then starts that service.
 * Any other action is ignored.
 */
package com.quanorix.emswbe.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.services.EmsPeriodicService;

public class MainIntentReceiver extends BroadcastReceiver {
	private static final boolean bLocDbgMsg = false;
	public static final String SERVICE_KEY = "SERVER_NAME";
	Intent theIntent;
	Context theContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {		

		// The context and intent are stored in instance fields, and the action is read from the
		// stored intent.
		theContext = context;
		theIntent = intent;

		String action = theIntent.getAction();
		
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			if (LogFile.loggingEnabled) {
				Log.i("Ems", "--MainIntentReceiver : received intent with action: " + Intent.ACTION_BOOT_COMPLETED);
			}
		} else if ("TRIGGER_WAKEFULL_SERVICE".equals(action)) {
			if (LogFile.loggingEnabled) {
				Log.i("Ems", "--MainIntentReceiver : received intent with action: " + "TRIGGER_WAKEFULL_SERVICE");
			}

		    // Start the service, keeping the device awake while it is launching.
			EmsPeriodicService.acquireStaticLock(context);
		    context.startService(new Intent(context,  EmsPeriodicService.class));
		}

	}
}

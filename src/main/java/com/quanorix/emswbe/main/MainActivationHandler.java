/*
 * Reacts to messages for the main activity by msg.what. Code 0 clears setting 10029, refreshes the
 * UI and shows the activation-success toast, code 1 refreshes and clears setting 10028, and any
 * other code only clears 10028.
 */
package com.quanorix.emswbe.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;

//Activation activity handler
class MainActivationHandler extends Handler {

	final MainActivity activity;
	MainActivationHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0: {
			
			((EmsApplication) activity.getApplicationContext()).getSettings().setBoolean("10029", false);	
			
			activity.onResume(); //refresh UI
	
			Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
			break;
		}
		case 1: {
			// Here the refresh runs before the setting is cleared, the reverse of the order in
			// case 0.
			activity.onResume(); //refresh UI
			((EmsApplication) activity.getApplicationContext()).getSettings().setBoolean("10028", false);		
			break;
		}
		default:
			((EmsApplication) activity.getApplicationContext()).getSettings().setBoolean("10028", false);
			break;
		}
		
		
	}
	
}

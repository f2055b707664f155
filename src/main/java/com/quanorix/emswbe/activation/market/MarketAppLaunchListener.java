/*
 * Dialog button listener that tries to open the Android Market asset browser. Any failure to
 * launch is swallowed and logged only when logging is enabled.
 */
package com.quanorix.emswbe.activation.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emswbe.LogFile;

class MarketAppLaunchListener implements DialogInterface.OnClickListener {

	final MarketBuyActivity activity;
	
	
	MarketAppLaunchListener (MarketBuyActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent assetIntent = new Intent();
			assetIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			// NEW_TASK is needed because the activity is started through the application context
			// rather than an activity context.
			assetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(assetIntent);
		} catch (Exception e) {
			if (LogFile.loggingEnabled) {
				Log.i("Ems", "Problem with starting android market application");
			}
		}
	}
	
}

package com.quanorix.emswbe.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;

/**
 * Try to open version link that refers to latest version to be
 * downloaded by user. 
 */
class DownloadLinkListener implements View.OnClickListener {

	private final VersionChecker versionChecker;
	final AlertDialog dialog;
	final Activity activity;

	/**
	 * Initialize DownloadLinkListener with VersionChecker object, which is responsible
	 * for connecting to server and displaying version info dialog
	 * @param versionChecker
	 * @param dialog
	 * @param activity
	 */
	DownloadLinkListener(VersionChecker versionChecker, AlertDialog dialog, Activity activity) {
		this.versionChecker = versionChecker;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		if(dialog.isShowing()) {
			dialog.dismiss();
			try {
				if(!Tools.isBlank(versionChecker.downloadLink)) {					

					// Clear new version information from local settings
					((EmsApplication) activity.getApplicationContext()).getSettings().setString("40090007", "");
					((EmsApplication) activity.getApplicationContext()).getSettings().setString("40090008", "");
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					browserIntent.setData(Uri.parse(versionChecker.downloadLink));
					activity.startActivity(browserIntent);
				}
			} catch(Exception ex) {
				if (LogFile.loggingEnabled) {
					Log.d(versionChecker.LOG_TAG, "Problem with loading web page.");
					Log.d(versionChecker.LOG_TAG, String.valueOf(ex.getMessage()));
				}
			}
		}
	}
}

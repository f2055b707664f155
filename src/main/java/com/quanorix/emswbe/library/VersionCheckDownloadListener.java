package com.quanorix.emswbe.library;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quanorix.emswbe.EmsApplication;

/**
 * Open the download link of the new version.
 */
class VersionCheckDownloadListener implements View.OnClickListener {

	private final VersionCheckActivity activity;

	VersionCheckDownloadListener(VersionCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {			

		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		browserIntent.setData(Uri.parse(activity.downlink));			

		// Clear new version information from local settings
		((EmsApplication) activity.getApplicationContext().getApplicationContext()).getSettings().setString("40090007", "");
		((EmsApplication) activity.getApplicationContext().getApplicationContext()).getSettings().setString("40090008", "");

		// Open the download link
		activity.startActivity(browserIntent);
	}
}

/*
 * Negative-button listener for VersionCheckActivity: it sets settings flag 90006 to true, asks
 * SecurityStatusChecker for a fresh status, then finishes the activity.
 */
package com.quanorix.emswbe.library;

import android.view.View;

import com.quanorix.emswbe.EmsApplication;

/**
 * Refresh the security status and close the version check activity.
 */
class VersionCheckCancelListener implements View.OnClickListener {

	private final VersionCheckActivity activity;

	VersionCheckCancelListener(VersionCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		((EmsApplication) activity.getApplicationContext()).getSettings().setBoolean("90006", true);

		// The returned status is not used here.
		SecurityStatusChecker.getInstance((EmsApplication) activity.getApplication()).getSecurityStatus();

		activity.finish();
	}

}

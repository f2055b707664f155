package com.quanorix.emswbe.library;

import android.app.AlertDialog;
import android.view.View;

/**
 * Close dialog if it is showing.
 */
class DialogCloseListener implements View.OnClickListener {

	private final VersionChecker versionChecker;
	final AlertDialog dialog;

	/**
	 * Initialize DialogCloseListener with VersionChecker object, which is responsible
	 * for connecting to server and displaying version info dialog
	 * @param versionChecker
	 * @param dialog
	 */
	DialogCloseListener(VersionChecker versionChecker, AlertDialog dialog) {
		this.versionChecker = versionChecker;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

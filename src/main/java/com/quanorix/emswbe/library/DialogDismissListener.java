package com.quanorix.emswbe.library;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	
	private final AlertDialog dialog;
	
	/**
	 * Create new instance of {@link DialogDismissListener}.
	 * @param dialog
	 */
	DialogDismissListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Close dialog if it is showing.
	 */
	@Override
	public void onClick(View v) {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

/*
 * Dialog key listener: returning true consumes Search presses, and false lets every other key
 * reach the dialog's default handling.
 */
package com.quanorix.emswbe.library;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ActivitySearchKeyBlocker implements DialogInterface.OnKeyListener {

	/**
	 * Blocks Search button
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
}

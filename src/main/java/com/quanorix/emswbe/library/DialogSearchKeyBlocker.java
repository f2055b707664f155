/*
 * Dialog key listener that swallows Search key events by returning true and lets all other keys
 * pass.
 */
package com.quanorix.emswbe.library;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogSearchKeyBlocker implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

}

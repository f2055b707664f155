package com.quanorix.emswbe.library;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener that consumes the Search key in dialogs.
 */
final class SearchKeyBlocker implements DialogInterface.OnKeyListener {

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

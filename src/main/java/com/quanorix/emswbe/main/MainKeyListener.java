/*
 * Consumes the Search key in the dialog it listens to by returning true for it; every other key
 * returns false and keeps its normal handling.
 */
package com.quanorix.emswbe.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

// define processing Search button
class MainKeyListener implements DialogInterface.OnKeyListener {

	final MainActivity activity;

	MainKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		//disabled Search button
		return (keyCode == KeyEvent.KEYCODE_SEARCH);
	}
}

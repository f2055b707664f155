package com.quanorix.emswbe.library.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the row pressed while it is touched; the click itself is left to the click listeners.
 */
class CheckBoxTouchListener implements View.OnTouchListener {
	final RightCheckBox myOwner;

	CheckBoxTouchListener(RightCheckBox owner) {
		myOwner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		myOwner.setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		return false;
	}
}

package com.quanorix.emswbe.library.gui;

/**
 * Told by RightCheckBox when its check box changes state.
 */
public interface CheckStateChangedListener {
	void onCheckStateChanged(boolean state);
}

package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * A tap on the row toggles the check box and tells the row's listeners.
 */
class CheckBoxRootClickListener implements View.OnClickListener {
	final RightCheckBox myOwner;

	CheckBoxRootClickListener(RightCheckBox owner) {
		myOwner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!myOwner.isEnabled())
			return;
		myOwner.myCheckBox.toggle();
		if (myOwner.myCheckedChangedListener != null)
			myOwner.myCheckedChangedListener.onCheckStateChanged(myOwner.myCheckBox.isChecked());
		if (myOwner.myClickListener != null)
			myOwner.myClickListener.onClick(myOwner);
	}
}

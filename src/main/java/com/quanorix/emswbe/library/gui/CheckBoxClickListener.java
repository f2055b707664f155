package com.quanorix.emswbe.library.gui;

import android.view.View;

/**
 * A tap on the check box itself (already toggled) tells the row's listeners.
 */
class CheckBoxClickListener implements View.OnClickListener {
	final RightCheckBox myOwner;

	CheckBoxClickListener(RightCheckBox owner) {
		myOwner = owner;
	}

	@Override
	public void onClick(View v) {
		if (myOwner.myCheckedChangedListener != null)
			myOwner.myCheckedChangedListener.onCheckStateChanged(myOwner.myCheckBox.isChecked());
		if (myOwner.myClickListener != null)
			myOwner.myClickListener.onClick(myOwner);
	}
}

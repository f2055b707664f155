/*
 * Toggles LogDetailActivity's myIsShown flag on each click and switches the label text, the icon
 * and the visibility of the infected files view to match. Entry and exit are logged through
 * LogDetailActivity.DEBUG at levels 1 and 32.
 */
package com.quanorix.emswbe.antivirus;

import android.view.View;

import com.quanorix.emswbe.R;

class ShowHideClickListener implements View.OnClickListener {
	final LogDetailActivity activity;
	
	ShowHideClickListener(LogDetailActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		LogDetailActivity.DEBUG(1, "onCreate myShowHideRow onClick myIsShown="+activity.myIsShown);	
		if (activity.myIsShown){
			activity.myIsShown=false;
			activity.myShowHideText.setText(R.string.Antivirus_Logs_Title_ShowInfected);
			activity.myShowHideImg.setImageResource(R.drawable.show_icon);
			// GONE also frees the view's space in the layout, not just hides it.
			activity.myInfectedFiles.setVisibility(View.GONE);
		} else {
			activity.myIsShown=true;

			activity.myShowHideText.setText(R.string.Antivirus_Logs_Title_HideInfected);
			activity.myShowHideImg.setImageResource(R.drawable.hide_icon);
			activity.myInfectedFiles.setVisibility(View.VISIBLE);
		}
		LogDetailActivity.DEBUG(32, "onCreate myShowHideRow onClick");	
	}
}

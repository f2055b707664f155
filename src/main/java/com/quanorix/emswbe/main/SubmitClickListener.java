/*
 * Handles the submit button: with a network available it copies the attach-log check box into
 * isSendAttach and hands over to controlInputs; without one it only shows an error dialog.
 */
package com.quanorix.emswbe.main;

import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Tools;

class SubmitClickListener implements View.OnClickListener {

	final FeedbackActivity activity;
	SubmitClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (Tools.isNetworkAvailable(activity.getApplicationContext()))
		{
			
			activity.isSendAttach = activity.attachFileLogging.isChecked();
		    activity.controlInputs();
		}
		else{
			Tools.showCustomDialog(activity, activity.getResources().getString(R.string.FeedBack_Server_Error1), activity.getResources().getString(R.string.ActivationErrorOther_00));
			
		}
	}

	
}

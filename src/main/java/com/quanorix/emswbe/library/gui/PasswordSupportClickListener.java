package com.quanorix.emswbe.library.gui;

import android.view.View;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.main.FeedbackActivity;

/**
 * Sends the password reset request to support and shows the result; on failure the unlock code
 * to quote to support is shown.
 */
class PasswordSupportClickListener implements View.OnClickListener {
	final PasswordGuardDialog myDialog;

	PasswordSupportClickListener(PasswordGuardDialog dialog) {
		myDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		TextView requestResult = (TextView) myDialog.findViewById(R.id.textViewRequestResult);
		requestResult.setVisibility(View.VISIBLE);

		if (new FeedbackActivity().sendPasswordRequest(myDialog.myContext)) {
			myDialog.buttonSupportRequest.setEnabled(false);
			requestResult.setText(myDialog.myContext.getResources().getString(R.string.FeedBack_Success));
		} else {
			String additionalText = myDialog.myContext.getResources().getString(R.string.Feedback_Server_Error2_Web);
			if (FeatureChecker.isFeatureActive(1)) {
				additionalText = myDialog.myContext.getResources().getString(R.string.FeedBack_Server_Error2_Market);
			}
			additionalText += ' ' + Tools.getUnlockCode(myDialog.myContext);
			requestResult.setText(additionalText);
		}
	}
}

/*
 * Handles the support button on the lock dialog. It tries to send a password request through
 * FeedbackActivity and reports the result in the dialog's result text. On success the button is
 * disabled, so the request can be sent once. On failure the text names where to get help, chosen
 * by whether feature 1 is active, followed by the device's unlock code.
 */
package com.quanorix.emswbe.antitheft;

import android.view.View;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.main.FeedbackActivity;

class SupportRequestListener implements View.OnClickListener
{
	final LockingDialog dialog;
	
	SupportRequestListener(LockingDialog self)
	{
		dialog = self;
	}
	
	@Override
	public void onClick(View v)
	{
		// Created with new only to call sendPasswordRequest; the activity is never started.
		FeedbackActivity feedU = new FeedbackActivity();
        TextView requestResultTextView = (TextView) dialog.findViewById(R.id.textViewRequestResult);

        requestResultTextView.setVisibility(View.VISIBLE);
        
        if (feedU.sendPasswordRequest(dialog.myContext))
        {
            ProtectionFlags.getInstance().sendLog(4, 268435456,
                    50332928, "LockDialog.LockingDialog()+=support was sent successive.");
            // UnlockButtonListener reads this disabled state on later wrong tries and shows the
            // success text again.
            dialog.buttonSupportRequest.setEnabled(false);
            requestResultTextView.setText(dialog.myContext.getResources()
                    .getString(R.string.FeedBack_Success));
        }
        else
        {
            ProtectionFlags.getInstance().sendLog(4, 268435456,
                    50332928, "LockDialog.LockingDialog()+=support was not sent.");

            String additionalText = dialog.myContext.getResources().getString(
                    R.string.Feedback_Server_Error2_Web);

            if (FeatureChecker.isFeatureActive(1)) {
                additionalText = dialog.myContext.getResources().getString(
                        R.string.FeedBack_Server_Error2_Market);
            }

            // A char added to a String concatenates, so this appends a space followed by the
            // unlock code.
            additionalText += ' ' + Tools.getUnlockCode(dialog.myContext);
            requestResultTextView.setText(additionalText);
        }
	}
}

/*
 * Handles the trial form's submit. The email must pass, and when no country was derived from the
 * SIM a spinner choice other than the first entry is also required. It then sends an asynchronous
 * request, adding the chosen country code only in that case.
 */
package com.quanorix.emswbe.activation.web;

import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;

class TrialClickListener  implements View.OnClickListener {
	final ActivateTrial trialActivity;
	
	TrialClickListener(ActivateTrial trial) {
		trialActivity = trial;
	}
	
	@Override
	public void onClick(View v)  {
		if (trialActivity.checkDataMail()) {
			// Position 0 counts as no country chosen.
			if (trialActivity.noImsi && trialActivity.countryspinner.getSelectedItemPosition() == 0) {
				trialActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Country_Error);	
			} else {
				trialActivity.showProgressDialog(R.string.Activation_TrialActivation_InProgress);
		        ActivationRequest request = ActivationInfoCollector.createInfo(trialActivity);

		        request.setEmailAddress(trialActivity.getEmail());
		        if (trialActivity.noImsi) {
		            // The selected item is cast to String, so the spinner must hold strings.
		            request.setCountryCode(ActivationDataCollector.getCountryCode(trialActivity.getApplicationContext(), (String) trialActivity.countryspinner.getSelectedItem(), 1, 2));
		        }
		        
		        // Disabled so a repeat tap does not send the request twice.
		        trialActivity.myActivateButton.setEnabled(false);
		        trialActivity.myActivator.activateAsync(0, request);
			}
		} else {
			trialActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
		}
	}
}

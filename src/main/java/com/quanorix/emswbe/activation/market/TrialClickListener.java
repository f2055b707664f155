/*
 * Starts trial activation from MarketTrialActivity. A failed email check, or a missing country
 * choice when the SIM gave no country, shows a missing-data dialog. Otherwise it shows progress,
 * builds an ActivationRequest, overrides its country code with the spinner choice when needed,
 * disables the button and activates with code 0.
 */
package com.quanorix.emswbe.activation.market;

import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;

class TrialClickListener implements View.OnClickListener{

	final MarketTrialActivity activity;
	
	TrialClickListener(MarketTrialActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.checkDataMail()) {

			// Spinner position 0 counts as no choice, so it is rejected whenever noImsi is set.
			if (activity.noImsi && activity.countryspinner.getSelectedItemPosition() == 0) {
				activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Country_Error);

			} else {
				activity.showProgressDialog(R.string.Activation_TrialActivation_InProgress);

				ActivationRequest request = ActivationInfoCollector.createInfo(activity);

				if (activity.noImsi) {
					String simCountryCode = ActivationDataCollector.getCountryCode(activity
							.getApplicationContext(), (String) activity.countryspinner.getSelectedItem(), 1, 2);

					request.setCountryCode(simCountryCode);

				}

				activity.myActivateButton.setEnabled(false);

				activity.myActivator.activateAsync(0, request);

			}
		} else {
			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
		}
		
	}

}

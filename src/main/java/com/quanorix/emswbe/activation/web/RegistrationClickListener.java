/*
 * Validates the registration form and, if it passes, starts an asynchronous activation request
 * carrying the email and registration key.
 */
package com.quanorix.emswbe.activation.web;

import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;

class RegistrationClickListener  implements View.OnClickListener {

	final ActivateRegistration registrationActivity;
	
	RegistrationClickListener(ActivateRegistration registration) {
		registrationActivity = registration;
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order, so only the first failing one, key then email, is reported.
		if (!registrationActivity.checkDataPass()) {
			registrationActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, 
													R.string.Activation_Dialog_MissingData_Registration_Text
					);
			}
			else if (!registrationActivity.checkDataMail()) {
				registrationActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
		    }
		else {
			registrationActivity.showProgressDialog(R.string.Activation_Registration_InProgress);
	        ActivationRequest request = ActivationInfoCollector.createInfo(registrationActivity);

	        request.setEmailAddress(registrationActivity.getEmail());
	        // The key field's text goes out as the serial number.
	        request.setSerialNumber(registrationActivity.getKeyPass());
	                
	        // Disabled before the async call so a second tap cannot send a duplicate request;
	        // nothing here enables it again.
	        registrationActivity.myActivateButton.setEnabled(false);
            registrationActivity.myActivator.activateAsync(1, request);   
		}
	}
}

/*
 * Trial form that asks only for an email address; when the SIM yields no usable country code, a
 * country spinner is shown and noImsi tells TrialClickListener to require and send a chosen
 * country.
 */
package com.quanorix.emswbe.activation.web;

import android.os.Bundle;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;

public class ActivateTrial extends ActivationActivity {
	
	/**
	 * Only ever set to true, in onStart, and never reset, so it stays true for the rest of this
	 * activity's life.
	 */
	boolean noImsi = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		hideUsername();
    		hideKeyPass();
    	}
	
    @Override
    public void onStart() {
    	super.onStart();	
    	
    	setHeader(R.string.ActivationTypeActivity_TrialHeader);
    	
        myActInfo.setText(getApplicationContext().getResources().getString(R.string.Activation_Info_Activation_WebTrial));
    	
        String isoCode = ActivationDataCollector.getSimCountry(getApplicationContext(), false);
        String countryCode = ActivationDataCollector.getCountryCode(getApplicationContext(), isoCode, 1, 0);
        
        // contains matches any code holding "unknow", including "unknown".
        if (countryCode.contains("unknow")) {
        	setVisibilitySpinner(true);
        	noImsi = true;
        }
        
        
    	myActivateButton.setText(R.string.ActivationButton_Trial);
    	setActivateButtonClickListener(new TrialClickListener(this));
    	setActivityHandler(R.string.ActivationSucces_0);
	
    }

}

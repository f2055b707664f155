/*
 * Registration-key form: creation hides the user name and switches the key field to a registration
 * key; each start sets the info text, RegistrationClickListener and the success message.
 */
package com.quanorix.emswbe.activation.web;

import android.os.Bundle;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;

public class ActivateRegistration extends ActivationActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		hideUsername();
    		setKeyPassToRegKey();
    	}
	
	
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// The info text is two resource strings joined by a single space.
    	myActInfo.setText(getApplicationContext().getResources().getString(R.string.Activation_Info_Activation_RK) + " " + getApplicationContext().getResources().getString(R.string.Activation_Info));
    	setActivateButtonClickListener(new RegistrationClickListener(this));
    	setActivityHandler(R.string.ActivationSucces_1);
    }    
      
}

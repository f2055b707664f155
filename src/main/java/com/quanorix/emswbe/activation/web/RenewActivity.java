/*
 * Renewal form: each start relabels the shared form for a key, shows a centred product note, fills
 * the user name and password from a saved activation state if one loads, and attaches
 * RenewClickListener.
 */
package com.quanorix.emswbe.activation.web;

import android.view.Gravity;
import android.view.View;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.library.Tools;

public class RenewActivity extends ActivationActivity{
  
    private ActivationState myState;
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	setHeader(R.string.ActivationTypeActivity_RenewMarket);
    	myEmailText.setText(getString(R.string.Activation_Key));
    	// The email field now holds the key and is cleared on every start, so it must be typed
    	// again after returning to this screen.
    	myEmail.setText("");
    	myActivateButton.setText(R.string.ActivationButton_WebRenewal);
    	myActInfo.setText(R.string.Activation_Info_Activation_WebRenew);

    	myActProduct.setVisibility(View.VISIBLE);
    	myActProduct.setText(R.string.Activation_Product_Info_Renew);
    	myActProduct.setGravity(Gravity.CENTER);
    	
    	myState = ActivationState.loadFromFile(this);
    	if (myState != null) {
    		myState.init(Tools.getDeviceId(this, false));
    		
    		// A failure is printed only with logging on and can leave the password unset after the
    		// user name was filled.
    		try {
    			myUserName.setText(myState.getUserName());
    			myPassword.setText(myState.getPassword());
        	} catch (Exception ex) {
		    	if (LogFile.loggingEnabled) {
        			ex.printStackTrace();
		    	}
    		}    		
    	} 
    	
		setActivateButtonClickListener(new RenewClickListener(this));
    	setActivityHandler(R.string.ActivationSucces_0);
    }
	
}

/*
 * Account-activation form: each start reconfigures the shared ActivationActivity form and fills
 * the user name and password from a saved activation state when one loads. If no state loads and
 * feature 3 is active, it fills only the user name, taken from settings, and then attaches
 * ActivateClickListener.
 */
package com.quanorix.emswbe.activation.web;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.Tools;

public class ActivateActivation extends ActivationActivity{

	private ActivationState myState;
	
	
    @Override
    public void onStart() {
    	super.onStart();
    	hideEmail();
    	myActivateButton.setText(R.string.Activation_Button_Activate);
    	myActInfo.setText(R.string.Activation_Info_Activation_UP);
    	setActivityHandler(R.string.ActivationSucces_0);

    	// Null means no saved state; the fields then keep their text unless the settings branch
    	// below applies.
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
    	else if (FeatureChecker.isFeatureActive(3)) {
        	String userName = ((EmsApplication)getApplicationContext()).getSettings().getString("40090000");
        	if (!Tools.isBlank(userName)) {
        		myUserName.setText(userName);
            }
    	}
    	
		setActivateButtonClickListener(new ActivateClickListener(this));
    }
  
}

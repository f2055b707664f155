/*
 * Handles the activate button of MarketLoadActivity. After checkDataMail passes, it shows
 * progress, builds an ActivationRequest and disables the button. It then either activates the
 * already purchased license when settings flag 10029 is set, or starts activation with code 5. A
 * failed email check shows a missing-data dialog.
 */
package com.quanorix.emswbe.activation.market;

import android.view.View;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;

class LoadClickListener implements View.OnClickListener{
	
	final MarketLoadActivity activity;
	
	LoadClickListener(MarketLoadActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		if (activity.checkDataMail()) {

			activity.showProgressDialog(R.string.Activation_Activate_InProgress);

			ActivationRequest request = ActivationInfoCollector.createInfo(activity);
			
			activity.myActivateButton.setEnabled(false);
			
			if (((EmsApplication) activity.getApplicationContext()).getSettings().getFlag("10029"))
			{
				activity.activatePurchasedLicense();
				
			}
			else
			{
				
				activity.myActivator.activateAsync(5, request);
			
			}

			
		} else {
			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
		}
	}


}

/*
 * Handles the buy button of MarketBuyActivity. When settings flag 10029 is set, it shows a market
 * error dialog. Otherwise it shows progress, collects device data into an ActivationRequest,
 * disables the button and starts asynchronous activation with code 5.
 */
package com.quanorix.emswbe.activation.market;

import android.view.View;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;

class BuyClickListener implements View.OnClickListener{

	final MarketBuyActivity activity;
	
	BuyClickListener(MarketBuyActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		if (((EmsApplication) activity.getApplicationContext()).getSettings().getFlag(
		"10029")) {
			activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title), activity
					.getResources().getString(R.string.ActivationErrorMarket_01));
		} else {
			
			activity.showProgressDialog(R.string.Activation_Activate_InProgress);
			ActivationRequest request = ActivationInfoCollector.createInfo(activity.getApplicationContext());
			// Disabled so a second tap cannot start a parallel activation; BuyPurchaseObserver
			// re-enables it if the user cancels the purchase request.
			activity.myActivateButton.setEnabled(false);
			activity.myActivator.activateAsync(5, request);

		}
	}

}

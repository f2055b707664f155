/*
 * Receives billing callbacks for MarketRenewActivity and finishes a renewal once the purchase is
 * complete. A user-cancelled purchase request re-enables the activate button; other responses are
 * only logged. On PURCHASED, it re-encodes the credential arrays RenewClickListener left on the
 * activity and saves them, with two further values, in settings. It then sends an
 * ActivationRequest carrying the credentials plus the stored order id and token with code 6.
 */
package com.quanorix.emswbe.activation.market;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.activation.market.core.MarketPurchaseObserver;
import com.quanorix.emswbe.activation.market.core.MarketPurchaseRequest;
import com.quanorix.emswbe.activation.market.core.MarketPurchaseState;
import com.quanorix.emswbe.activation.market.core.MarketResponseCode;

class RenewPurchaseObserver extends MarketPurchaseObserver {
	
	final MarketRenewActivity activity;

	public RenewPurchaseObserver(MarketRenewActivity activity, Handler handler) {
		super(activity, handler);
		this.activity = activity;
	}

	@Override
	public void onBillingSupported(boolean supported) {
	}

	@Override
	public void onRequestPurchaseResponse(MarketPurchaseRequest request, MarketResponseCode responseCode) {

		if (LogFile.loggingEnabled) {
			Log.i("Ems Market", "Purchase: " + responseCode);
		}

		// Only a cancel re-enables the button; other response codes leave it disabled.
		if (responseCode == MarketResponseCode.RESULT_USER_CANCELED) {
			activity.myActivateButton.setEnabled(true);
		}
	}

	@Override
	public void onPurchaseStateChange(MarketPurchaseState purchaseState, String itemId, long purhcaseTime,
			String dataSignature) {

		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketRenewActivity onPurchaseStateChange");
		}

		if (purchaseState == MarketPurchaseState.PURCHASED) {
			if (activity.bLocDbgMsg) {
				Log.i("Ems", "MarketRenewActivity onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			}

			if (LogFile.loggingEnabled) {
				Log.i("Ems Market", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			}

			activity.showProgressDialog(R.string.Activation_Activate_InProgress);

			ActivationRequest request = ActivationInfoCollector.createInfo(activity.getApplicationContext());

			String orderId = ((EmsApplication) activity.context.getApplicationContext()).getSettings().getString(
					"40010023");
			String token = ((EmsApplication) activity.context.getApplicationContext()).getSettings().getString(
					"40010024");

			
			activity.showProgressDialog(R.string.Activation_Activate_InProgress);

			
			// Precondition: RenewClickListener must already have filled these arrays in this same
			// activity instance.
			String encodedLicense1 = Base64.encodeToString(activity._serialFinalUsername, Base64.NO_WRAP);
			String encodedLicense2 = Base64.encodeToString(activity._serialFinalPassword, Base64.NO_WRAP);
			
			((EmsApplication) activity.context.getApplicationContext()).getSettings().setBoolean(
					"10029", true);
			((EmsApplication) activity.context.getApplicationContext()).getSettings().setInt(
					"10027", 4);
		
			((EmsApplication) activity.getApplicationContext()).getSettings().setString("40010025", encodedLicense1);
			((EmsApplication) activity.getApplicationContext()).getSettings().setString("40010026", encodedLicense2);


			// The settings written above set flag 10029 to true. From then on, the renew and buy
			// buttons show the market error and the load button calls activatePurchasedLicense.
			// They also set 10027 to 4 and keep the same Base64 strings sent here under 40010025
			// and 40010026.
			request.setLicenseUsername(encodedLicense1);
			request.setLicensePassword(encodedLicense2);
			
			
			// The order id and token come from settings keys 40010023 and 40010024, not from the
			// callback arguments.
			request.setMarketRenewalParams(orderId, token);

			activity.setActivityHandler(R.string.ActivationSucces_0);
			activity.myActivator.activateAsync(6, request);

		}

	}
	
}

/*
 * Receives billing callbacks for MarketBuyActivity and turns a completed purchase into a server
 * activation. The billing-support callback only logs, and only when the activity's debug flag is
 * on. A user-cancelled purchase request re-enables the activate button. When a purchase reaches
 * PURCHASED, the observer sets settings flag 10028, reads the order id and token stored under keys
 * 40010023 and 40010024, attaches them to a fresh ActivationRequest and starts activation with
 * code 6.
 */
package com.quanorix.emswbe.activation.market;

import android.os.Handler;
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

class BuyPurchaseObserver extends MarketPurchaseObserver {

	final MarketBuyActivity activity;
	
	/**
	 * The activity and handler go to MarketPurchaseObserver; the activity field is kept to reach
	 * its dialogs, button, activator and settings.
	 */
	public BuyPurchaseObserver(MarketBuyActivity activity, Handler handler) {
		super(activity, handler);
		this.activity = activity;

		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity BuyMarketPurchase ");
		}

	}

	@Override
	public void onBillingSupported(boolean supported) {
		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onBillingSupported " + supported);
		}

	}

	@Override
	public void onRequestPurchaseResponse(MarketPurchaseRequest request, MarketResponseCode responseCode) {

		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onRequestPurchaseResponse " + responseCode);
		}

		// Only a cancel re-enables the button; any other response code leaves it as it is.
		if (responseCode == MarketResponseCode.RESULT_USER_CANCELED) {
			activity.myActivateButton.setEnabled(true);
		}
	}

	@Override
	public void onPurchaseStateChange(MarketPurchaseState purchaseState, String itemId, long purhcaseTime,
			String dataSignature) {

		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onPurchaseStateChange");
		}

		// Any state other than PURCHASED is only logged (when debugging) and otherwise ignored.
		if (purchaseState == MarketPurchaseState.PURCHASED) {
			if (activity.bLocDbgMsg) {

				Log.i("Ems", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			}

			if (LogFile.loggingEnabled) {
				Log.i("Ems Market", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			}

			activity.showProgressDialog(R.string.Activation_Activate_InProgress);

			ActivationRequest request = ActivationInfoCollector.createInfo(activity.getApplicationContext());

			((EmsApplication) activity.context.getApplicationContext()).getSettings().setBoolean(
					"10028", true);

			String orderId = ((EmsApplication) activity.context.getApplicationContext()).getSettings().getString(
					"40010023");
			String token = ((EmsApplication) activity.context.getApplicationContext()).getSettings().getString(
					"40010024");

			// The order id and token are taken from settings, not from the callback arguments, so
			// this relies on them having been saved there before the callback fires.
			request.setMarketActivateParams(orderId, token);

			activity.setActivityHandler(R.string.ActivationSucces_0);
			activity.myActivator.activateAsync(6, request);

		}
	}

	
}

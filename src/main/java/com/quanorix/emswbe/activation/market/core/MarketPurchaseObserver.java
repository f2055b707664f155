package com.quanorix.emswbe.activation.market.core;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of the store's billing service while it is registered in
 * MarketBillingRegistry. Purchase state changes are delivered through the observer's handler.
 */
public abstract class MarketPurchaseObserver {

	/** The screen the purchase is made from. */
	final Activity myActivity;
	private final Handler myHandler;

	public MarketPurchaseObserver(Activity activity, Handler handler) {
		myActivity = activity;
		myHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onRequestPurchaseResponse(MarketPurchaseRequest request, MarketResponseCode responseCode);

	public abstract void onPurchaseStateChange(MarketPurchaseState purchaseState, String itemId, long purchaseTime,
			String dataSignature);

	/**
	 * Posts the change to the handler, so onPurchaseStateChange runs on the handler's thread.
	 */
	void postPurchaseStateChange(final MarketPurchaseState purchaseState, final String itemId, final long purchaseTime,
			final String dataSignature) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, purchaseTime, dataSignature);
			}
		});
	}
}

package com.quanorix.emswbe.activation.market.core;

import java.util.HashSet;

/**
 * Observers that get the answers of the store's billing service. Screens register in onStart and
 * unregister in onStop.
 */
public class MarketBillingRegistry {

	private static final HashSet<MarketPurchaseObserver> myObservers = new HashSet<MarketPurchaseObserver>();

	private MarketBillingRegistry() {
	}

	public static synchronized void register(MarketPurchaseObserver observer) {
		myObservers.add(observer);
	}

	public static synchronized void unregister(MarketPurchaseObserver observer) {
		myObservers.remove(observer);
	}

	/**
	 * A copy is walked, so an observer may unregister from inside its callback.
	 */
	private static synchronized MarketPurchaseObserver[] observers() {
		return myObservers.toArray(new MarketPurchaseObserver[myObservers.size()]);
	}

	static void billingSupported(boolean supported) {
		for (MarketPurchaseObserver observer : observers()) {
			observer.onBillingSupported(supported);
		}
	}

	static void requestPurchaseResponse(MarketPurchaseRequest request, MarketResponseCode responseCode) {
		for (MarketPurchaseObserver observer : observers()) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static void purchaseStateChanged(MarketPurchaseState purchaseState, String itemId, long purchaseTime, String dataSignature) {
		for (MarketPurchaseObserver observer : observers()) {
			observer.postPurchaseStateChange(purchaseState, itemId, purchaseTime, dataSignature);
		}
	}
}

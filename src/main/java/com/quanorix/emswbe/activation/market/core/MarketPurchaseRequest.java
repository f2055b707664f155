package com.quanorix.emswbe.activation.market.core;

/**
 * A purchase request sent to the store's billing service, handed back to the observers with the
 * store's response code.
 */
public class MarketPurchaseRequest {

	private final String myProductId;

	MarketPurchaseRequest(String productId) {
		myProductId = productId;
	}

	public String getProductId() {
		return myProductId;
	}
}

package com.quanorix.emswbe.activation.market.core;

/**
 * States of a purchase as the store's billing service reports them. The store sends the ordinal.
 */
public enum MarketPurchaseState {
	PURCHASED, CANCELED, REFUNDED;

	/**
	 * An ordinal the enum does not know counts as CANCELED.
	 */
	public static MarketPurchaseState valueOf(int index) {
		MarketPurchaseState[] values = MarketPurchaseState.values();
		if (index < 0 || index >= values.length) {
			return CANCELED;
		}
		return values[index];
	}
}

package com.quanorix.emswbe.activation.market.core;

/**
 * Response codes of the store's billing service. The store sends the ordinal.
 */
public enum MarketResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

	/**
	 * An ordinal the enum does not know counts as RESULT_ERROR.
	 */
	public static MarketResponseCode valueOf(int index) {
		MarketResponseCode[] values = MarketResponseCode.values();
		if (index < 0 || index >= values.length) {
			return RESULT_ERROR;
		}
		return values[index];
	}
}

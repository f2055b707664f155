/*
 * Selects how MenuItemAdapter draws a row: an ordinary entry or one of the status header variants.
 */
package com.quanorix.emswbe.main;

public enum MenuItemType
{
	GreenHeader, OrangeHeader, RedHeader, NonHeader, NotActivatedHeader, ActivationWillExpireHeader, ActivationTrialWillExpireHeader, ActivationExpiredHeader, ActivationTrialExpiredHeader
}

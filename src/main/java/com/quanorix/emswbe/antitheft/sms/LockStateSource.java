/*
 * Yields a new state from the current one; PhoneLocker polls it.
 */
package com.quanorix.emswbe.antitheft.sms;

public interface LockStateSource {
	
	int computeState(int state, boolean changed, boolean autounknown);

}

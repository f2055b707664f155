/*
 * Base for broadcast receivers that ask, through canContinue, whether the current license status
 * allows their work to go on.
 */
package com.quanorix.emswbe.activation.core;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.quanorix.emswbe.EmsApplication;

public abstract class ActivationAwareReceiver extends BroadcastReceiver {
	private ActivationChecker myChecker;
	protected boolean canContinue(Context context) {
		boolean result = false;
		if (context != null) {
			if (myChecker == null) {
				// Created on first use and kept for this receiver instance; the cast requires the
				// application context to be an EmsApplication.
				myChecker = new ActivationChecker((EmsApplication)context.getApplicationContext());
			}
			ActivationStatus status = myChecker.getState();
			// Only Active, WillExpire and TrialWillExpire allow continuing; a null context gives
			// false.
			result = ( (status == ActivationStatus.Active) || (status == ActivationStatus.WillExpire) || (status ==  ActivationStatus.TrialWillExpire) );
		}
		return result;
	}

}

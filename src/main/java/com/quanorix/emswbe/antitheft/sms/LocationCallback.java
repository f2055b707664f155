package com.quanorix.emswbe.antitheft.sms;

import android.location.Location;

/**
 * Implementations must accept null, which LocationPoller passes when no location was found.
 */
public abstract class LocationCallback
{

	/**
	 * The method called by the AdvancedPhoneLocator when locating the device
	 * has finished.
	 * 
	 * @param location
	 *        the location where the phone is supposed to be. It may be
	 *        <code>null</code> if no location could be determined.
	 */
	public abstract void onLocationFound(Location location);
}

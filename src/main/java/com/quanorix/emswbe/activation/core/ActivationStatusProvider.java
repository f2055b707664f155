package com.quanorix.emswbe.activation.core;

import com.quanorix.emswbe.library.PeriodProvider;

public interface ActivationStatusProvider extends PeriodProvider {

	public ActivationState getStateObj();

	public ActivationStatus getState();

	/**
	 * Read again current state of the license 
	 * from the storage 
	 */
	public void refresh();

	boolean isTrialLicense();

	boolean isLicenseActive();

	boolean willExpireSoon();

}

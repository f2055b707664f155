package com.quanorix.emswbe.activation.core;

public interface ActivationListener {

	/**
	 * Called with the current activation status
	 */
	public void update(ActivationStatus status);

}

/*
 * Base of every update step: execute does the work, revert undoes it, and errorCode stays -99
 * until a step sets it.
 */
package com.quanorix.emswbe.update.virusdb;

import com.quanorix.emswbe.update.action.ActionExecutionException;

public abstract class UpdateAction {

	protected int errorCode = -99;

	public abstract Object execute(Object arg) throws ActionExecutionException;

	public abstract void revert();

	public int getErrorCode() {
		return errorCode;
	}
}

package com.quanorix.emswbe.update.virusdb;

/**
 * In case action does not need in parameters, empty arguments should be handed over
 * 
 */
public class EmptyArg {

	public EmptyArg() {
	}
}

package com.quanorix.emswbe.antitheft.exceptions;

/**
 * Thrown when an unknown SMS command has been received
 * 
 */
public class UnknownCommandException extends Exception {
	/**
	 * Carries a fixed message only; neither the command text nor a cause is kept.
	 */
	public UnknownCommandException() {
		super( "An unknown SMS command has been received" );
	}
}

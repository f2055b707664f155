package com.quanorix.emswbe.library;

/**
 * Exception related to the {@code PasswordManager} of the application.
 */
public class PasswordManagerException extends Exception {

	/**
	 * Create new instance of {@code PasswordManagerException} class.
	 * The default messages is "The PasswordManager of the application is uninitialized."
	 */
	public PasswordManagerException() {
		super("The PasswordManager of the application is uninitialized.");
	}

	/**
	 * Create new instance of {@code PasswordManagerException} class with specific message
	 *
	 * @param message - the message
	 */
	public PasswordManagerException(String message) {
		super(message);
	}
}

package com.quanorix.emswbe.library;

/**
 * AntispamLogValues
 */
public class AntispamLogValues {

	// Log types, as the antispam log stores them
	public static int LOGTYPE_MESSAGE = 0;
	public static int LOGTYPE_MMS = 1;

	// Spam states
	public static int BLOCKED = 1;

}

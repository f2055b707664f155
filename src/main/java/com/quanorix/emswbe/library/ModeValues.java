package com.quanorix.emswbe.library;

/**
 * ModeValues
 */
public class ModeValues {

	// On/Off values
	public static int FLAG_ON = 1;
	public static int FLAG_OFF = 0;

	// Set/Clear values
	public static int FLAG_CLEAR = 0;
	public static int FLAG_SET = 1;

}

package com.quanorix.emswbe.library;

/**
 * BlockStates
 */
public class BlockStates {

	// Blocked state of a logged call
	public static int BLOCKED = 1;

}

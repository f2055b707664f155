package com.quanorix.emswbe.library;

/**
 * Status categories.
 * 
 */
public enum StatusCategory
{
	/**
	 * Statuses not related to scanning.
	 */
	Global,
	/**
	 * Statuses shown while scanning.
	 */
	Scanner
}

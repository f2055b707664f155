/*
 * Holds two package-visible strings with no behaviour.
 */
package com.quanorix.emswbe.library;

class StringPair
{
	String first;
	String second;
};

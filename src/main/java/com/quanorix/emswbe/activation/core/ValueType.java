/*
 * Type names written into each NODE's TYPE attribute by RegisteringRequest.
 */
package com.quanorix.emswbe.activation.core;

public enum ValueType {
	STRING, DWORD, XML, 
}

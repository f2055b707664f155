/*
 * Security grades ordered from MaximumSecurity down to SecurityRisc.
 */
package com.quanorix.emswbe.library;

public enum SecurityLevel {
	MaximumSecurity, AttentionRequired, SecurityRisc
}

package com.quanorix.emswbe.securityaudit.audit;

/**
 * Enumerator used by AuditItems to identify audit status .
 * 
 * @see AuditItem
 */
public enum AuditStatus {
	/*
	 * No issue found.
	 */
	OK,
	/*
	 * Warning used for non-critical issues.
	 */
	WARNING,
	/*
	 * Error used for critical issues.
	 */
	ERROR,
	/**
	 * getStatusColor has no case for Neutral, so it is drawn in black.
	 */
	Neutral

}

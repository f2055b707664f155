package com.quanorix.emswbe.library;

/**
 * Callers pass flags through unchanged; this decides alone whether a view change applies.
 */
public interface Condition2
{
	/**
	 * @param flags Checkable sub-object.
	 * @return true if the condition is satisfied.
	 */
	boolean matches(Object flags);
}

package com.quanorix.emswbe.library;

/**
 * Markup interface for classes, which can be finished
 */
public interface FinishableScreen
{
	/**
	 * The only member; each implementer decides how it finishes.
	 */
	void finishMe();
}

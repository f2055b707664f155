package com.quanorix.emswbe.library;

import android.view.View;

/**
 * Each method first tests cond against flags and changes nothing when it does not match. The
 * boolean result tells whether views were changed.
 */
public interface VisibilityHandler
{
	/**
	 * Shows the view.
	 * 
	 * @param cond Condition to check.
	 * @param flags Argument for the condition.
	 * @param v View to show.
	 * @return true if the view was shown.
	 */
	boolean showView(Condition2 cond, Object flags, View v);
	
	/**
	 * Hides original view and shows replacement.
	 * 
	 * @param cond Condition to check.
	 * @param original Original view which was visible.
	 * @param replacement Replacement view to show.
	 * @return true when views were swapped.
	 */
	boolean swapViews(Condition2 cond, Object flags, View original, View replacement);
	
	/**
	 * Hides the view.
	 * 
	 * @param cond Condition to check.
	 * @param flags Argument for the condition.
	 * @param v View to hide.
	 * @return true if the view was hidden.
	 */
	boolean hideView(Condition2 cond, Object flags, View v);
}

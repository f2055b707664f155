package com.quanorix.emswbe.library;

import android.content.Context;

/**
 * UniqueItemList casts every stored item to this type, so each stored item must implement it.
 */
public interface ContextComparable
{
	/**
	 * Compare implementation.
	 * @param other Object to compare to.
	 * @param context Context used for comparison.
	 * @return 0 if equal.
	 */
	int compareTo(Object other, Context context);
}

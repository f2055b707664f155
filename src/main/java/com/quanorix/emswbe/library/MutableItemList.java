/*
 * Contract for removing or replacing list items, with each call reporting success.
 */
package com.quanorix.emswbe.library;

public interface MutableItemList
{
	boolean removeAt(int position);

	boolean remove(Object item);

	boolean replace(Object itemToReplace, Object replaceBy);
}

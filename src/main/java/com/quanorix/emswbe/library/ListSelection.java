package com.quanorix.emswbe.library;

import java.util.List;

/**
 * Selection state of a list; setSelectionActive reports its result as a boolean.
 */
public interface ListSelection
{
	boolean isSelectionActive();
	boolean setSelectionActive(boolean active);
	
	List getSelectedItems();
	
	void clearSelection();
}

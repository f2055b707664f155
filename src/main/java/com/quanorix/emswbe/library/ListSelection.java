package com.quanorix.emswbe.library;

import java.util.List;

/**
 * A stored list: saveSelection writes it to its file, loadSelection reads it back (replacing the list
 * in memory when replace is true, else adding to it); both report success as a boolean.
 */
public interface ListSelection
{
	boolean saveSelection();
	boolean loadSelection(boolean replace);
	
	List getSelectedItems();
	
	void clearSelection();
}

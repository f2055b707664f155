package com.quanorix.emswbe.library.gui;

import java.util.List;

/**
 * Told by MultiSelectDialog, on Done, which items are selected.
 */
public interface MultipleSelectionListener {
	void onMultipleSelectionChanged(List selectedItems);
}

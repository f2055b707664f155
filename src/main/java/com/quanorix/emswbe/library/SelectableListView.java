/*
 * List view that takes its rows as string pairs and its selection as row indexes.
 */
package com.quanorix.emswbe.library;

import java.util.List;

public interface SelectableListView {
	void setSelectedItems(List<Integer> selectedIndexes);

	void setData(List<Pair<String, String>> data);
}

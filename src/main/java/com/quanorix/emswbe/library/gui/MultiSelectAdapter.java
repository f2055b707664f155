package com.quanorix.emswbe.library.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.quanorix.emswbe.library.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of MultiSelectDialog: items are Pairs whose second is the shown text; the selection is kept
 * as item positions. With the no-selection feature on, the owner dialog's Done button is enabled
 * only while something is selected.
 */
public class MultiSelectAdapter extends BaseAdapter {

	private final Context myContext;
	private final List myItems;
	private final List<Integer> mySelected;
	private boolean myNoSelectionFeature;
	private MultiSelectDialog myOwner;

	public MultiSelectAdapter(Context context, int resource) {
		myContext = context;
		myItems = new ArrayList();
		mySelected = new ArrayList<Integer>();
	}

	public List getAllItems() {
		return new ArrayList(myItems);
	}

	public List getSelectedItems() {
		List result = new ArrayList();
		for (int i = 0; i < myItems.size(); i++) {
			if (mySelected.contains(Integer.valueOf(i)))
				result.add(myItems.get(i));
		}
		return result;
	}

	public void setAllItemsAsSelected() {
		mySelected.clear();
		for (int i = 0; i < myItems.size(); i++)
			mySelected.add(Integer.valueOf(i));
		selectionChanged();
	}

	public void setData(List data) {
		myItems.clear();
		mySelected.clear();
		if (data != null)
			myItems.addAll(data);
		selectionChanged();
	}

	public void setNoSelectionFeature(boolean enabled) {
		myNoSelectionFeature = enabled;
	}

	public void setOwnerDialog(MultiSelectDialog owner) {
		myOwner = owner;
	}

	/**
	 * @param selectedList positions of the items to select
	 */
	public void setSelectedItems(List selectedList) {
		mySelected.clear();
		if (selectedList != null) {
			for (Object o : selectedList)
				mySelected.add((Integer) o);
		}
		selectionChanged();
	}

	void toggle(int position) {
		Integer pos = Integer.valueOf(position);
		if (!mySelected.remove(pos))
			mySelected.add(pos);
		selectionChanged();
	}

	private void selectionChanged() {
		if (myNoSelectionFeature && myOwner != null) {
			if (mySelected.isEmpty())
				myOwner.dissalowNoSelection();
			else
				myOwner.allowNoSelection();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myItems.size();
	}

	@Override
	public Object getItem(int position) {
		return myItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) LayoutInflater.from(myContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		Object item = myItems.get(position);
		row.setText(String.valueOf(item instanceof Pair ? ((Pair) item).second : item));
		row.setChecked(mySelected.contains(Integer.valueOf(position)));
		return row;
	}
}

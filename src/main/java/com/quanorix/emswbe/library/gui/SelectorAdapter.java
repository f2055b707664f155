package com.quanorix.emswbe.library.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.R;

/**
 * Rows of SelectorDialog. An item is a text or the Integer id of a string resource. Each row
 * carries its position as tag and the item click listener.
 */
public class SelectorAdapter extends ArrayAdapter<Object> {

	private SelectorItemClickListener myItemClickListener;

	public SelectorAdapter(Context context, int resource) {
		super(context, resource);
	}

	public void addItem(Object item) {
		add(item);
	}

	void setItemClickListener(SelectorItemClickListener listener) {
		myItemClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.simple_one_item_layout, parent, false);
		}
		Object item = getItem(position);
		if (item instanceof Integer) {
			row.setText(getContext().getString(((Integer) item).intValue()));
		} else {
			row.setText(String.valueOf(item));
		}
		row.setTag(Integer.valueOf(position));
		row.setOnClickListener(myItemClickListener);
		return row;
	}
}

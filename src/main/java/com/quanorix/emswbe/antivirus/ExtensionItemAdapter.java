/*
 * Supplies rows for a list of ExtensionItem objects, each row an inflated layout whose
 * RightCheckBox shows the item's text and checked state. The checkbox's enabled state follows the
 * activity's bExtensionsSensitive field, and the checkbox is given the row position. None of the
 * public fields is assigned here, so activity, items, inflater and layoutResId must all be set
 * before the list asks for rows.
 */
package com.quanorix.emswbe.antivirus;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.RightCheckBox;

import java.util.ArrayList;

/**
 * Adapter for the extensions list in settings
 */
public class ExtensionItemAdapter extends BaseAdapter {

	
	public SettingsTabActivity activity;
	public ArrayList items;
	public LayoutInflater inflater;
	public int layoutResId;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			// A fresh row is inflated when no recycled view is offered or when this item is not
			// yet tagged, so an item's first request always inflates, even if a recycled view is
			// passed. The item is then marked tagged, and later requests for it may reuse the
			// given view.
			if (  (!(((ExtensionItem) items.get(position)).isTagged())) || (convertView == null) ) { 

				convertView = inflater.inflate(layoutResId, null);
				// The checkbox is kept as the row's tag, so each update below casts the tag
				// instead of searching the layout again.
				convertView.setTag(convertView.findViewById(R.id.checkBoxExtension));
				((ExtensionItem) items.get(position)).setTagged(true);
				  
			} 
			((RightCheckBox) convertView.getTag()).setText(((ExtensionItem) items.get(position)).getText() );
			((RightCheckBox) convertView.getTag()).setChecked(((ExtensionItem) items.get(position)).isChecked());
			((RightCheckBox) convertView.getTag()).setEnabled(activity.bExtensionsSensitive);
			((RightCheckBox) convertView.getTag()).setPosition(position);						

		} catch (Exception e) {
			// Any exception, such as a failed cast, is logged and the row is returned as it
			// stands.
			Log.e("Ems", "-ExtensionItemAdapter getView catch");
		}

		return convertView;
	}



}

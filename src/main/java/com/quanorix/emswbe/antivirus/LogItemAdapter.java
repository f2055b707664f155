package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.R;

/**
 * Adapter for scan log lists; shows the name and date of each item.
 */
public class LogItemAdapter extends ArrayAdapter{
	
	final int layoutId;	
	final Context context;
	final LayoutInflater inflater;

	public LogItemAdapter(Context context, int layoutId ) {
		super(context, layoutId);
		this.layoutId=layoutId;
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item must be a LogItem with a non-null date. A failed cast or missing view is
		// logged, and the row is returned unfilled.
		try{
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				// Set only when inflated; recycled rows keep it.
				convertView.setClickable( false );
			}  
			
			TextView mainText = (TextView) convertView.findViewById( R.id.listViewItemNameText );
			TextView dateText = (TextView) convertView.findViewById( R.id.listViewItemDateText );
			
			mainText.setText( ((LogItem)getItem(position)).name );
			dateText.setText( ((LogItem)getItem(position)).date.toLocaleString()+"" );
			
		} catch (Exception e) {
			Log.i("Ems", " LogItemAdapter getView catch");
		}
		
		return convertView;
	}
	
}

/*
 * Fills rows showing a path, a threat name and a date for a list of ProductInfo items. Recycled
 * rows are reused, and new rows are made non-clickable.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProductInfo;

import java.util.Date;

public class OaLogItemAdapter extends ArrayAdapter {
	
	final int layoutId;	
	final Context context;
	final LayoutInflater inflater;

	public OaLogItemAdapter(Context context, int layoutId ) {
		super(context, layoutId);

		this.layoutId=layoutId;
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try{
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				convertView.setClickable( false );
			}  
			
			TextView mainText = (TextView) convertView.findViewById( R.id.textViewFilePath );
			TextView descText = (TextView) convertView.findViewById( R.id.textViewThreatName );
			TextView dateText = (TextView) convertView.findViewById( R.id.textViewDate );
			
			mainText.setText( ((ProductInfo)getItem(position)).name );
			descText.setText( ((ProductInfo)getItem(position)).path );
			// timestamp holds seconds; the long multiplier gives milliseconds without int
			// overflow, e.g. 1,700,000,000 becomes 1,700,000,000,000.
			dateText.setText( new Date( ((ProductInfo)getItem(position)).timestamp*1000L ).toLocaleString()+"" );
			
		} catch (Exception e) {
			// A failed cast or missing view is logged only when LogFile.loggingEnabled is set; the
			// row comes back partly filled.
			if (LogFile.loggingEnabled) Log.e("Ems", "-OaLogItemAdapter getView catch");
		}
		
		return convertView;
	}
}

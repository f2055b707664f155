/*
 * List adapter for recipients that also tracks one selected row. Row clicks set the selection, and
 * removeSelected and getSelectedItem act on it. getView renders each Recipient into the row layout
 * given at construction. A phone number is shown directly only for entries whose contact has no
 * lookup key.
 */
package com.quanorix.emswbe.antitheft;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.Recipient;

import java.io.Serializable;
import java.util.List;

public class RecipientAdapter extends ArrayAdapter implements Serializable
{
	/**
	 * Layout inflated for each row; it is also passed to the superclass as its resource id.
	 */
	int layoutResId;
	/**
	 * -1 means no row is selected; setSelectedPosition sets it and removeSelected resets it.
	 */
	private int selectedPosition = -1;

	LayoutInflater inflater;
    final Context context;
   
   public RecipientAdapter(Context context, int textViewResourceId)
   {   	   	   	    
       super(context, textViewResourceId);
       this.layoutResId = textViewResourceId;    
       this.inflater = LayoutInflater.from(context);
       this.context = context;
   }
   
   public int getSelectedPosition()
   {
	   return this.selectedPosition;
   }
   
   public void setSelectedPosition( int pos )
   {
	   selectedPosition = pos;
		
	   // Notifies attached list views so they redraw after the selection changes.
	   notifyDataSetChanged();
	}
	
   public void replaceItems(List list)
   {   	   	
   	   	// Clears first, so the adapter ends up holding exactly the given list's items in order; an
   	   	// empty list leaves it empty.
   	   	this.clear();
   	   	
   	   	for(int i = 0; i < list.size(); i++)
   	   	{
   	   		this.add(list.get(i));
   	   	}
   	   	this.notifyDataSetChanged();
   }
      
   public boolean removeSelected()
   {
	   boolean removed = false;
   		if(selectedPosition != -1)
   		{	
   			// Removes by value, so if equal items exist, the first equal one is removed.
   			this.remove(this.getItem(selectedPosition));
   			// The selection is reset because the rows after the removed one shift down by one
   			// index.
   			selectedPosition = -1;
   			
   			this.notifyDataSetChanged();
   			removed = true;
   		}
   		return removed;
   }
   
   public Recipient getSelectedItem()
   {
   	     // Callers must have a row selected; no check for -1 is made here.
   	     return (Recipient)this.getItem(selectedPosition);   	   
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) 
   {   	   
	   try
	   {	   
		   if (convertView == null) 
		   {
			   	// Android passes an old row view for reuse when it has one; only when it passes
			   	// none is a new one inflated.
			   	convertView = inflater.inflate(layoutResId, null);
			   	convertView.setClickable(false);			   	   
		   }
		   
			TextView aliasTextView = (TextView)convertView.findViewById(R.id.nameTextView);
			LinearLayout phoneLayout = (LinearLayout)convertView.findViewById(R.id.linearLayoutPhoneNumbers);
				   
			Recipient recipient = (Recipient)this.getItem(position);
			aliasTextView.setText(recipient.getDisplayName(context));
			
			// Clears phone rows left over from the view's earlier use before any new one is added.
			phoneLayout.removeAllViews();
			
			if (recipient.getContact().getLookUpKey() == null) { //Non-contact special handling of single phone number.
				TextView phoneView = (TextView) inflater.inflate(R.layout.antitheft_phone_listview_item_layout, null);
				// Only the first number in the list is shown.
				phoneView.setText((CharSequence) recipient.getNumbers(this.getContext(), false).get(0));
				phoneLayout.addView(phoneView);
			}
	   }
	   catch (Exception e) 
	   {
		   Log.e("EMS_GUI", "Unable to bind recipient row", e);
		   // If binding fails part way, the row is blanked so it does not keep text from an
		   // earlier recipient; a null view is returned unchanged.
		   if (convertView != null)
		   {
			   ((TextView)convertView.findViewById(R.id.nameTextView)).setText("");
			   ((LinearLayout)convertView.findViewById(R.id.linearLayoutPhoneNumbers)).removeAllViews();
		   }
	   }

	   return convertView;
   }
}

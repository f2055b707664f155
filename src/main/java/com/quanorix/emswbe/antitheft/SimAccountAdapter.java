/*
 * List adapter for SIM records with one optional selected row. Items arrive through addItems,
 * replaceItems or addIfAbsent; addIfAbsent skips any record whose compareTo returns 0.
 * containsItem matches by IMSI, and getView shows each record's IMEI and IMSI in two text views of
 * the row layout.
 */
package com.quanorix.emswbe.antitheft;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.ImeiImsiRecord;
import com.quanorix.emswbe.antitheft.sms.SimCardRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimAccountAdapter extends ArrayAdapter implements Serializable
{
	private int layoutResId;
	/**
	 * -1 means no selection, in which case getSelectedItem falls back to the first item.
	 */
	private int selectedPosition = -1;

	private LayoutInflater inflater;  
   
   public SimAccountAdapter(Context context, int textViewResourceId)
   {   	   	   	    
       super(context, textViewResourceId);
       
       this.inflater = LayoutInflater.from(context);
       this.layoutResId = textViewResourceId;
   }
   
   public int getSelectedPosition()
   {
	   return this.selectedPosition;
   }
   
   public void setSelectedPosition(int pos)
   {
	   selectedPosition = pos;
	   notifyDataSetChanged();
   }
	
   public void addItems(List list)
   {   	   	
   	   	// Appends without clearing and without checking for duplicates, unlike addIfAbsent.
   	   	for(int i = 0; i < list.size(); i++)
   	   	{
   	   		this.add(list.get(i));
   	   	}
   	   	this.notifyDataSetChanged();
   }
   
   public boolean addIfAbsent(SimCardRecord record) 
   {
	   // Linear scan: the record counts as present as soon as compareTo, given the context,
	   // returns 0 for any existing item.
	   for(int i=0; i < this.getCount(); i++) {
		   Object item = this.getItem(i);
		   if (record.compareTo(item, this.getContext()) == 0) {
			   return false;
		   }
	   }
	   // ArrayAdapter.add notifies observers itself when notify-on-change is left at its default.
	   this.add(record);
	   return true;
   }

   public boolean containsItem(ImeiImsiRecord record)
   {
	   for(int i=0; i < this.getCount(); i++) {
		   SimCardRecord item = (SimCardRecord) this.getItem(i);
		   // Matches by IMSI only and passes null where addIfAbsent passes a context; every item
		   // must be a SimCardRecord for the cast.
		   if (record.compareByImsi(item, null) == 0) {
			   return true;
		   }
	   }
	   
	   return false;
   }
   
   public ImeiImsiRecord getSelectedItem()
   {
   	   // With no selection the first item is returned, so the adapter must hold at least one item.
   	   if(selectedPosition != -1) return (ImeiImsiRecord)this.getItem(selectedPosition);
   	   else return (ImeiImsiRecord)this.getItem(0);
   }
   
   public void replaceItems(List list)
   {   	   	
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
   			// Removes by value, so if equal records exist, the first equal one is removed.
   			this.remove(this.getItem(selectedPosition));
   			// The selection is reset because the rows after the removed one shift down.
   			selectedPosition = -1;
   			
   			this.notifyDataSetChanged();
   			removed = true;
   		}
   		return removed;
   }
   
   public List getItems()
   {
   	   // Builds a new list on each call, so changing it leaves the adapter alone; the item objects
   	   // themselves are shared.
   	   List list = new ArrayList();
   	   
   	   for(int i = 0; i < this.getCount(); i++)
   	   {
   	       list.add(this.getItem(i));   		
   	   }
   	   
   	   return list;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) 
   {   	   
	   try
	   {	   
		   if (convertView == null) 
		   {
			   	// A new row is inflated only when Android passes no old view to reuse.
			   	convertView = this.inflater.inflate(layoutResId, null);
			   	convertView.setClickable(false);			   	   
		   }
		   
			TextView aliasTextView = (TextView)convertView.findViewById(R.id.aliasBorderedTextView);
			TextView imsiTextView = (TextView)convertView.findViewById(R.id.imsiBorderedTextView);
				   
			ImeiImsiRecord simRecord = (ImeiImsiRecord)this.getItem(position);
		   
			// The view named for an alias is filled with the IMEI.
			aliasTextView.setText(simRecord.getImei());
			imsiTextView.setText(simRecord.getImsi());
	   }
	   catch (Exception e) 
	   {
		   // Errors are only logged, and the returned view may be partly filled.
		   Log.d("EMS_GUI", String.valueOf(e.getMessage()));
	   }

	   return convertView;
   }
}

/*
 * Handles a pick in the case-type popup: the chosen label is copied into the type field. Any entry
 * after the first loads its issue list into caseIssue and enables it, while the first entry greys
 * out, disables and resets caseIssue; both paths close the popup.
 */
package com.quanorix.emswbe.main;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quanorix.emswbe.R;

/**
 * Listener for combobox item selection.
 * 
 */
class CaseTypeSelectListener implements AdapterView.OnItemClickListener{

	final FeedbackActivity activity;
	CaseTypeSelectListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {		
		
		activity.caseTypes.getMySelected().setText(adapter.getItemAtPosition(index).toString());
		activity.caseTypes.setSelection(index);
		
		if (index!=0)
		{				
	        // The same index is looked up in values, which must hold an Integer array resource id
	        // for every entry after the first.
	        ArrayAdapter<CharSequence> adapterIssue = ArrayAdapter.createFromResource(activity.getApplicationContext(), (Integer) activity.values.get(index), R.layout.simple_one_item_layout);
	        activity.caseIssue.setAdapter(adapterIssue);
	        
	        activity.caseIssue.setEnabled(true);
	        activity.caseIssue.setTextColor(activity.getResources().getColor(R.color.dark_green));
	        activity.caseTypes.dismiss();				        
	        
		}
		else{
			
			activity.caseIssue.setTextColor(Color.GRAY);
			activity.caseIssue.setEnabled(false);				
			activity.caseIssue.setSelection(0);					
			activity.caseTypes.dismiss();
		}			
	}

}

/*
 * Receives the new selection from the phone list, shows it on the editor, then rewrites the
 * selected flag of each entry in the activity's myAllPhones to match.
 */
package com.quanorix.emswbe.antitheft;

import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.gui.MultipleSelectionListener;

import java.util.List;

class PhoneSelectionCallback implements MultipleSelectionListener {
	
	final RecipientEditorBaseActivity activity;
	
	PhoneSelectionCallback(RecipientEditorBaseActivity self)
	{
		activity = self;
	}

	@Override
	public void onMultipleSelectionChanged(List phones)
	{					
		
		activity.showSelectedPhones(phones);
		
		// All flags are cleared first, so a phone that was deselected in the list ends up false.
		for(int i = 0; i < activity.myAllPhones.size(); i++)
		{
			((Pair) activity.myAllPhones.get(i)).first = false;
		}
		for(int i = 0; i < activity.myAllPhones.size(); i++)
		{
			for(int j = 0; j < phones.size(); j++)
			{
				// Matches by string equality: the second field of a selected pair against the
				// second field of the pair nested inside each entry.
				if(((String) ((Pair) phones.get(j)).second).equals(((Pair) ((Pair) activity.myAllPhones.get(i)).second).second))
				{
					((Pair) activity.myAllPhones.get(i)).first = true;
				}			
			}		
		}
	}	
}

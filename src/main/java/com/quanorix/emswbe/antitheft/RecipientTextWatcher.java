/*
 * Watches the recipient name field after a recipient was taken from contacts. Once
 * ContactNameFilter, applied through the GUI switcher, judges that the edited text no longer fits
 * that contact, it shows the manual phone input, hides the phone picker and the selected list, and
 * drops the contact link.
 */
package com.quanorix.emswbe.antitheft;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanorix.emswbe.library.ContactNameFilter;

class RecipientTextWatcher implements TextWatcher
{
	final RecipientEditorBaseActivity activity;
	
	RecipientTextWatcher(RecipientEditorBaseActivity self)
	{
		activity = self;
	}
	
	@Override
	public void afterTextChanged(Editable s) 
	{
		if(s != null && activity.myHasBeenAddedFromContacts) 
		{								
			ContactNameFilter cf = new ContactNameFilter(activity, s.toString());
			
			// The && chain stops at the first false, so a later view is hidden only if the earlier
			// steps returned true; the contact is cleared only when all three do.
			if(activity.myGuiSwitcher.showView(cf, activity.myContact, activity.myPhoneInputLayout)
					&& activity.myGuiSwitcher.hideView(cf, activity.myContact, activity.myPhoneSelector)
					&& activity.myGuiSwitcher.hideView(cf, activity.myContact, activity.mySelectedPhonesLayout)) 
			{
			    activity.myContact = null;
			    activity.myHasBeenAddedFromContacts = false;
			}			
		}				
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

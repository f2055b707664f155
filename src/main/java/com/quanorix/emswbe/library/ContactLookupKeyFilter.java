/*
 * Accepts a Contact only when it is non-null and has a lookup key.
 */
package com.quanorix.emswbe.library;

import android.content.Context;

public class ContactLookupKeyFilter implements Condition2 {
	final Context context;
	
	public ContactLookupKeyFilter(Context context) {
		this.context = context;
	}
	
	public boolean hasLookupKey(Contact contact) {
		if (contact != null && contact.getLookUpKey() != null)
			return true;
		return false;
	}
	
	@Override
	public boolean matches(Object item) {
		// The item is cast to Contact, so any other type throws ClassCastException, while null
		// gives false.
		return hasLookupKey((Contact)item);
	}
	
}

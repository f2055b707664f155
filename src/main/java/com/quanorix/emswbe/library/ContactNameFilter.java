/*
 * Keeps contacts whose display name differs from the one given at construction, which filters out
 * that exact name.
 */
package com.quanorix.emswbe.library;

import android.content.Context;

public class ContactNameFilter implements Condition2 {
	final Context context;
	final String displayName;
	
	public ContactNameFilter(Context context, String displayName) {
		this.context = context;
		this.displayName = displayName;
	}

	public boolean isNotSameName(Contact contact) {
		// A null contact gives false, and the name comparison is case-sensitive.
		if (contact != null && !contact.getDisplayName(context).equals(displayName))
			return true;
		return false;
	}

	@Override
	public boolean matches(Object item) {
		return isNotSameName((Contact)item);
	}
}

/*
 * Rebuilds Contact objects from a Parcel and allocates Contact arrays for Android's Parcelable
 * mechanism.
 */
package com.quanorix.emswbe.library;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactCreator implements Parcelable.Creator<Contact>
{
	public Contact createFromParcel(Parcel in)
	{
		return new Contact(in);
	}

	public Contact[] newArray(int size)
	{
		return new Contact[size];
	}
}

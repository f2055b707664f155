/*
 * Parcelable creator that rebuilds a LookupKey from a parcel and allocates LookupKey arrays of a
 * requested size.
 */
package com.quanorix.emswbe.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanorix.emswbe.library.Contact.LookupKey;

final class LookupKeyCreator implements Parcelable.Creator<LookupKey> {
	@Override
	public LookupKey createFromParcel(Parcel parcel) {
		return new LookupKey(parcel);
	}

	@Override
	public LookupKey[] newArray(int size) {
		return new LookupKey[size];
	}
}

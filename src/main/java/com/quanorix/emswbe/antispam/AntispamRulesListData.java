package com.quanorix.emswbe.antispam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanorix.emswbe.library.Contact;

/**
 * Rule data that can be passed in a Parcel: the contact, then the four flags.
 */
public class AntispamRulesListData extends AntispamRulesListBase implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new AntispamRulesCreator();

	public AntispamRulesListData()
	{
	}

	public AntispamRulesListData(Parcel in)
	{
		myContact = (Contact) in.readParcelable(Contact.class.getClassLoader());
		bAllowSms = in.readInt() != 0;
		bAllowMms = in.readInt() != 0;
		bAllowInCall = in.readInt() != 0;
		bAllowOutCall = in.readInt() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(myContact, flags);
		dest.writeInt(bAllowSms ? 1 : 0);
		dest.writeInt(bAllowMms ? 1 : 0);
		dest.writeInt(bAllowInCall ? 1 : 0);
		dest.writeInt(bAllowOutCall ? 1 : 0);
	}
}

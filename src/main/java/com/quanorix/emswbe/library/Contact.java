package com.quanorix.emswbe.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact, either typed by the user (name, phones, e-mails, addresses) or taken from the
 * phone book, in which case its lookup key is kept and its data are read from the phone book
 * when it is created.
 */
public class Contact implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ContactCreator();

	private LookupKey lookUpKey;
	private String displayName;
	private final List<String> phones = new ArrayList<String>();
	private final List<String> emails = new ArrayList<String>();
	private final List<Address> addresses = new ArrayList<Address>();

	private Contact() {
	}

	public Contact(Parcel in) {
		lookUpKey = (LookupKey) in.readParcelable(LookupKey.class.getClassLoader());
		displayName = in.readString();
		in.readStringList(phones);
		in.readStringList(emails);
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			Address a = new Address();
			a.setPobox(in.readString());
			a.setStreet(in.readString());
			a.setCity(in.readString());
			a.setRegion(in.readString());
			a.setPostCode(in.readString());
			a.setCountry(in.readString());
			addresses.add(a);
		}
	}

	/**
	 * Creates a contact from the given data, any array may be null
	 */
	public static Contact createFrom(String name, String[] phones, String[] emails, Address[] addrs) {
		Contact c = new Contact();
		c.displayName = name;
		if (phones != null) {
			for (String p : phones)
				c.phones.add(p);
		}
		if (emails != null) {
			for (String e : emails)
				c.emails.add(e);
		}
		if (addrs != null) {
			for (Address a : addrs)
				c.addresses.add(a);
		}
		return c;
	}

	/**
	 * Reads the phone book contact of the given lookup uri, null if there is none
	 */
	public static Contact createFrom(Context context, Uri lookupUri) {
		return createFrom(context, new LookupKey(lookupUri));
	}

	/**
	 * Reads the phone book contact of the given lookup key, null if there is none
	 */
	public static Contact createFrom(Context context, LookupKey key) {
		if (context == null || key == null || key.getKey() == null) {
			return null;
		}
		Contact c = new Contact();
		c.lookUpKey = key;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME }, ContactsContract.Contacts.LOOKUP_KEY + " = ?",
					new String[] { key.getKey() }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			c.displayName = cursor.getString(0);
			cursor.close();

			cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
					Phone.LOOKUP_KEY + " = ?", new String[] { key.getKey() }, null);
			while (cursor != null && cursor.moveToNext()) {
				c.phones.add(cursor.getString(0));
			}
			if (cursor != null)
				cursor.close();

			cursor = context.getContentResolver().query(Email.CONTENT_URI, new String[] { Email.ADDRESS },
					Email.LOOKUP_KEY + " = ?", new String[] { key.getKey() }, null);
			while (cursor != null && cursor.moveToNext()) {
				c.emails.add(cursor.getString(0));
			}
			if (cursor != null)
				cursor.close();

			cursor = context.getContentResolver().query(StructuredPostal.CONTENT_URI, new String[] {
					StructuredPostal.POBOX, StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION,
					StructuredPostal.POSTCODE, StructuredPostal.COUNTRY }, StructuredPostal.LOOKUP_KEY + " = ?",
					new String[] { key.getKey() }, null);
			while (cursor != null && cursor.moveToNext()) {
				Address a = new Address();
				a.setPobox(cursor.getString(0));
				a.setStreet(cursor.getString(1));
				a.setCity(cursor.getString(2));
				a.setRegion(cursor.getString(3));
				a.setPostCode(cursor.getString(4));
				a.setCountry(cursor.getString(5));
				c.addresses.add(a);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return c;
	}

	/**
	 * @return the phone book lookup key, null for a typed contact
	 */
	public LookupKey getLookUpKey() {
		return lookUpKey;
	}

	public String getDisplayName(Context context) {
		return displayName != null ? displayName : "";
	}

	public List<String> getPhones(Context context) {
		return phones;
	}

	/**
	 * @return the phone of the given key, a key is the phone's position in getPhonesData
	 */
	public String getPhone(Context context, int key) {
		return key >= 0 && key < phones.size() ? phones.get(key) : "";
	}

	/**
	 * @return pairs of phone key and phone number
	 */
	public List<Pair<Integer, String>> getPhonesData(Context context) {
		ArrayList<Pair<Integer, String>> result = new ArrayList<Pair<Integer, String>>();
		for (int i = 0; i < phones.size(); i++) {
			result.add(new Pair<Integer, String>(Integer.valueOf(i), phones.get(i)));
		}
		return result;
	}

	public List<String> getEmails(Context context) {
		return emails;
	}

	public List<Address> getAddresses(Context context) {
		return addresses;
	}

	/**
	 * @return true if both contacts share a phone number
	 */
	public boolean equalsByPhone(Contact other) {
		return other != null && Tools.hasMatchingPhoneNumber(phones, other.phones);
	}

	public Contact shallowCopy() {
		Contact c = new Contact();
		c.lookUpKey = lookUpKey;
		c.displayName = displayName;
		c.phones.addAll(phones);
		c.emails.addAll(emails);
		c.addresses.addAll(addresses);
		return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(lookUpKey, flags);
		dest.writeString(displayName);
		dest.writeStringList(phones);
		dest.writeStringList(emails);
		dest.writeInt(addresses.size());
		for (Address a : addresses) {
			dest.writeString(a.getPobox());
			dest.writeString(a.getStreet());
			dest.writeString(a.getCity());
			dest.writeString(a.getRegion());
			dest.writeString(a.getPostCode());
			dest.writeString(a.getCountry());
		}
	}

	/**
	 * Postal address of a contact, unset parts are empty
	 */
	public static class Address {
		private String pobox = "";
		private String street = "";
		private String city = "";
		private String region = "";
		private String postCode = "";
		private String country = "";

		public Address() {
		}

		private static String orEmpty(String s) {
			return s != null ? s : "";
		}

		public String getPobox() {
			return pobox;
		}

		public void setPobox(String pobox) {
			this.pobox = orEmpty(pobox);
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = orEmpty(street);
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = orEmpty(city);
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = orEmpty(region);
		}

		public String getPostCode() {
			return postCode;
		}

		public void setPostCode(String postCode) {
			this.postCode = orEmpty(postCode);
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = orEmpty(country);
		}
	}

	/**
	 * Phone book lookup uri of a contact, its string form is the uri
	 */
	public static class LookupKey implements Parcelable {

		public static final Parcelable.Creator CREATOR = new LookupKeyCreator();

		private final Uri uri;

		public LookupKey(Uri uri) {
			this.uri = uri;
		}

		public LookupKey(Parcel in) {
			this.uri = Uri.parse(in.readString());
		}

		/**
		 * @return the lookup key part of the uri (content://com.android.contacts/contacts/lookup/KEY[/ID])
		 */
		public String getKey() {
			List<String> segments = uri != null ? uri.getPathSegments() : null;
			return segments != null && segments.size() > 2 ? segments.get(2) : null;
		}

		@Override
		public String toString() {
			return uri.toString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uri.toString());
		}
	}
}

package com.quanorix.emswbe.antitheft;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test stand-in of the phone book: one contact "Anna" (lookup key "anna", raw contact 7) with two numbers. */
public class FakeContacts extends ContentProvider {
	static final List<String> PHONES = Arrays.asList("+421900111111", "+421900222222");
	static final Uri ANNA = Uri.parse("content://com.android.contacts/contacts/lookup/anna/7");
	final List<Long> rawIds = new ArrayList<>(Arrays.asList(7L));

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		String path = uri.getPath();
		if (path.startsWith("/raw_contacts"))
			for (Long id : rawIds)
				c.addRow(new Object[] { id });
		else if (!rawIds.isEmpty() && path.equals("/contacts"))
			c.addRow(new Object[] { "Anna" });
		else if (!rawIds.isEmpty() && path.equals("/data/phones"))
			for (String p : PHONES)
				c.addRow(new Object[] { p });
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return rawIds.remove(Long.valueOf(uri.getLastPathSegment())) ? 1 : 0;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

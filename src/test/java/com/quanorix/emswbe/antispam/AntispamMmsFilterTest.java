package com.quanorix.emswbe.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.quanorix.emswbe.jniwrappers.SmsLogReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** A received MMS from a blocked number is removed and logged by the monitor thread. */
@RunWith(RobolectricTestRunner.class)
public class AntispamMmsFilterTest extends AntispamTestBase {

	/** MMS store: id to sender, subject. */
	public static class Mms extends ContentProvider {
		static final TreeMap<Long, String[]> rows = new TreeMap<Long, String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			synchronized (rows) {
				if (uri.getPathSegments().size() == 2) {
					c.addRow(new Object[] { rows.get(Long.valueOf(uri.getPathSegments().get(0)))[0] });
				} else {
					long after = args == null ? -1 : Long.parseLong(args[0]);
					for (Map.Entry<Long, String[]> e : (order != null && order.endsWith("DESC") ? rows.descendingMap() : rows).entrySet()) {
						if (e.getKey() > after) {
							c.addRow(projection.length == 1 ? new Object[] { e.getKey() } : new Object[] { e.getKey(), e.getValue()[1] });
						}
					}
				}
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			synchronized (rows) {
				return rows.remove(Long.valueOf(uri.getLastPathSegment())) != null ? 1 : 0;
			}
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

	@Test
	public void monitorRemovesAndLogsBlockedMms() throws Exception {
		Mms.rows.clear();
		Mms.rows.put(1L, new String[] { "5550601", "old" });
		Robolectric.setupContentProvider(Mms.class, "mms");
		useRules(rule("Spam", "5550602", true, false, true, true));
		AntispamIntentReceiver r = licensedReceiver();
		r.onReceive(app, new Intent("BROADCAST_ANTISPAM_INIT"));
		synchronized (Mms.rows) {
			Mms.rows.put(2L, new String[] { "5550603", "allowed" });
			Mms.rows.put(3L, new String[] { "5550602", "Cheap offer" });
		}
		r.onReceive(app, new Intent(AntispamIntentReceiver.ACTION_MMS_RECEIVED).setType(AntispamIntentReceiver.MMS_DATA_TYPE));
		assertTrue(idleUntil(() -> Mms.rows.size() == 2));
		assertEquals("[1, 2]", Mms.rows.keySet().toString());
		String last = null;
		SmsLogReader log = SmsLogReader.getInstance();
		for (boolean ok = log.open(); ok && log.next() == 0;) {
			last = log.getEntry().msgType + " " + log.getNumber() + ": " + log.getBody();
		}
		assertEquals(SmsLogReader.MSG_TYPE_MMS + " 5550602: Cheap offer", last);
	}
}

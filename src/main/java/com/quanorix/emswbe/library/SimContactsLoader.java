package com.quanorix.emswbe.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * This class is responsible for fetching cursor contains sim card contacts.
 */
public class SimContactsLoader implements Runnable {

	private final Context context;
	private final TelephonyManager telephonyManager;	
	private final Uri simUri;
	private Thread loaderThread;
	private volatile Cursor cursor;

	public static String SIM_ADN_URI = "content://icc/adn";

	/**
	 * Creates instance of {@link SimContactsLoader} class.
	 * @param context
	 */
	public SimContactsLoader(Context context) {
		this.context = context;
		this.simUri = Uri.parse(SIM_ADN_URI);
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.cursor = null;
	}

	/**
	 * Start loader thread, which fetches sim cursor and waits unitl it is ready.
	 */
	public void start() {
		if(loaderThread == null) {			
			loaderThread = new Thread(this, "SimCursorGetter");
			loaderThread.start();
		}
	}

	/**
	 * Checks whether sim cursor is ready.
	 * @return {@code true} if cursor is ready, {@code false} otherwise.
	 */
	public boolean hasCursor() {
		return cursor != null ? true : false;
	}

	/**
	 * Get cursor, it dont have to check if cursor exists.
	 * That is indicated by {@code hasCursor()} method.
	 * @return contacts cursor.
	 */
	public Cursor getCursor() {
		if(cursor.isClosed()) {
			cursor = context.getContentResolver().query(simUri, null, null, null, null);
		}
		return cursor;
	}

	/**
	 * Background thread which is checking for SIM state.
	 * If SIM state is ready (5 == READY), it retrives sim cursor.
	 */
	@Override
	public void run() {
		try {
			if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {

				while (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
					Thread.sleep(10000);
				}

				this.cursor = context.getContentResolver().query(simUri, null, null, null, null);
			}			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
}

package com.quanorix.emswbe.antispam;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The app started, with the antispam singletons of an earlier test dropped. */
public abstract class AntispamTestBase {

	protected EmsApplication app;
	protected Preferences settings;

	@Before
	public void startApp() throws Exception {
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		settings = app.getSettings();
		CommandDispatcher worker = (CommandDispatcher) app.getCommandRunner();
		idleUntil(() -> worker.isReady());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		if (AntispamIntentReceiver._AntispamThread != null) {
			AntispamIntentReceiver._AntispamThread.running = false;
			AntispamIntentReceiver._AntispamThread.interrupt();
		}
		AntispamIntentReceiver._AntispamThread = null;
		AntispamIntentReceiver.bInitialized = false;
		AntispamFilter.rulesList = null;
		setStatic(AntispamRulesList.class, "initialized", false);
		setStatic(AntispamRulesListManager.class, "instance", null);
		AntispamRulesListManager.getInstance(app).clearSelection();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A typed-in rule; the flags say what is allowed: SMS, MMS, incoming and outgoing calls. */
	static AntispamRule rule(String name, String number, boolean sms, boolean mms, boolean in, boolean out) {
		AntispamRulesListData d = new AntispamRulesListData();
		d.bAllowSms = sms;
		d.bAllowMms = mms;
		d.bAllowInCall = in;
		d.bAllowOutCall = out;
		return new AntispamRule(Contact.createFrom(name, new String[] { number }, null, null), number, d);
	}

	/** Stores the rules as the rules list screen does and lets the filter load them. */
	void useRules(AntispamRule... rules) {
		AntispamRulesListManager.getInstance(app).save(java.util.Arrays.asList(rules));
		AntispamFilter.initAntispamFilter(app.getContentResolver(), app);
		AntispamFilter.updateAntispamFilter(app);
	}

	/** Receiver with its licence check passed, to run the filtering behind that check. */
	static AntispamIntentReceiver licensedReceiver() {
		return new AntispamIntentReceiver() {
			@Override
			protected boolean canContinue(Context context) {
				return true;
			}
		};
	}

	/** Puts one contact with the given numbers into the phone book. */
	static void contact(String name, String... numbers) {
		Contacts.rows.clear();
		for (String n : numbers) {
			Contacts.rows.add(new String[] { name, n });
		}
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	/** Phone book of one contact: contacts and phone rows, no e-mails or addresses. */
	public static class Contacts extends ContentProvider {
		static final java.util.List<String[]> rows = new java.util.ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] { "display_name", "data1" };
			MatrixCursor c = new MatrixCursor(columns);
			String path = uri.getPath();
			if (!path.endsWith("emails") && !path.endsWith("postals")) {
				for (String[] row : rows) {
					Object[] values = new Object[columns.length];
					for (int i = 0; i < columns.length; i++) {
						values[i] = "display_name".equals(columns[i]) ? row[0] : row[1];
					}
					c.addRow(values);
				}
			}
			return c;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** State of an ordered broadcast being delivered, with the given result data. */
	static android.content.BroadcastReceiver.PendingResult ordered(String data) {
		return new android.content.BroadcastReceiver.PendingResult(0, data, null, 2, true, false, null, 0, 0);
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}

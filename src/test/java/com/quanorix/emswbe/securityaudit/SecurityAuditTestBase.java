package com.quanorix.emswbe.securityaudit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.securityaudit.audit.AuditDetail;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/**
 * Shared device state of the security-audit tests: memory card mounted, storage sizes, battery level 3 (below the 5 %
 * threshold), USB storage connected, Bluetooth on, data roaming on.
 */
public abstract class SecurityAuditTestBase {

	protected EmsApplication app;

	@Before
	public void setUpDevice() throws Exception {
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		idleUntil(((CommandDispatcher) app.getCommandRunner())::isReady);
		// the memory card is mounted, 50 % free on it, 25 % on internal memory
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 50);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
		// the receivers the application registers at start
		app.getBroadcastFactory().registerReceivers();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 3));
		app.sendBroadcast(new Intent(Intent.ACTION_UMS_CONNECTED));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The top-level result row with the given item title. */
	protected static AuditDetail row(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(((AuditDetail) list.getAdapter().getItem(i)).getLabel()))
				return (AuditDetail) list.getAdapter().getItem(i);
		return null;
	}

	/** Id of the last stored audit. */
	protected static int lastAuditId() {
		int[] id = new int[1];
		return LogWrappers.LogGetLastId(5, id) == 0 ? id[0] : -1;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}

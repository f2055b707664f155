package com.quanorix.emswbe.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.quanorix.emswbe.library.services.EmsPeriodicService;
import com.quanorix.emswbe.securityaudit.audit.AuditDetail;
import com.quanorix.emswbe.securityaudit.audit.AuditReport;
import com.quanorix.emswbe.securityaudit.audit.AuditResult;
import com.quanorix.emswbe.securityaudit.audit.AuditStatus;
import com.quanorix.emswbe.securityaudit.audit.Auditor;
import com.quanorix.emswbe.securityaudit.audit.LogAuditProvider;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The periodic audit. Without a licence EmsPeriodicService leaves it alone; the audit it runs
 * when licensed and due takes the battery and USB states from the receivers registered at start,
 * fixes Bluetooth with auto-fix on, and is stored in the audit log.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditPeriodicTest extends SecurityAuditTestBase {

	@Test
	public void periodicAuditIsLicenceGatedAndStoresReceiverStates() throws Exception {
		Preferences settings = app.getSettings();
		settings.setBoolean("80000", true);
		settings.setBoolean("80001", true);
		int before = lastAuditId();

		EmsPeriodicService service = Robolectric.buildService(EmsPeriodicService.class).create().get();
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, new Intent());
		assertEquals(before, lastAuditId());

		// the steps EmsPeriodicService takes when licensed and the period is due
		Auditor auditor = new Auditor(app);
		assertEquals(86400, auditor.getPeriod(settings, app));
		auditor.init(settings, app);
		auditor.applyDisabledItems(app);
		assertTrue(auditor.doAudit());
		new AuditReport(false, app).writeItems(auditor.getResults());
		assertEquals(before + 1, lastAuditId());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

		AuditResult[] stored = new LogAuditProvider(app).getReports(String.valueOf(lastAuditId()));
		assertEquals(9, stored.length);
		assertEquals(3, stored[0].getValueId());
		AuditDetail usb = (AuditDetail) stored[8].getItems().get(0);
		assertEquals("USB", usb.getLabel());
		assertEquals(AuditStatus.WARNING, usb.getStatus());
	}
}

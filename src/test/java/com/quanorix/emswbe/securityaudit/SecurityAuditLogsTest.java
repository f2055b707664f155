package com.quanorix.emswbe.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.securityaudit.audit.AuditDetail;
import com.quanorix.emswbe.securityaudit.audit.AuditReport;
import com.quanorix.emswbe.securityaudit.audit.AuditStatus;
import com.quanorix.emswbe.securityaudit.audit.Auditor;
import com.quanorix.emswbe.securityaudit.audit.LogAuditProvider;
import com.quanorix.emswbe.securityaudit.audit.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A stored audit is listed and opening it shows its results again. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditLogsTest extends SecurityAuditTestBase {

	@Test
	public void storedAuditIsListedAndShownAgain() throws Exception {
		Auditor auditor = new Auditor(app);
		auditor.init(app.getSettings(), app);
		assertTrue(auditor.doAudit());
		new AuditReport(false, app).writeItems(auditor.getResults());
		int id = lastAuditId();

		AuditLogsActivity logs = Robolectric.buildActivity(AuditLogsActivity.class).setup().get();
		ListView list = (ListView) logs.findViewById(R.id.auditLogsListView);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
		int last = list.getAdapter().getCount() - 1;
		assertEquals("Security audit " + id, ((LogEntry) list.getAdapter().getItem(last)).name);
		list.performItemClick(null, last, last);
		Intent open = shadowOf(logs).getNextStartedActivity();
		assertEquals(String.valueOf(id), open.getCharSequenceExtra("AUDIT_LOG_FILENAME"));

		DoSecurityAuditActivity shown = Robolectric.buildActivity(DoSecurityAuditActivity.class, open).setup().get();
		ListView results = (ListView) shown.findViewById(R.id.auditListView);
		assertEquals(9, results.getAdapter().getCount());
		AuditDetail bluetooth = (AuditDetail) results.getAdapter().getItem(1);
		assertEquals("Bluetooth", bluetooth.getLabel());
		assertEquals(AuditStatus.ERROR, bluetooth.getStatus());
		// a mounted card and a missing mobile network are warnings, also when read back
		assertEquals(AuditStatus.WARNING, row(results, "Memory card").getStatus());
		assertEquals(AuditStatus.WARNING, row(results, "Mobile network").getStatus());
		// the disk rows come back from the stored disk records
		results.performItemClick(null, 2, 2);
		AuditDetail card = (AuditDetail) results.getAdapter().getItem(2);
		assertEquals("Memory card", card.getLabel());
		assertTrue(card.getValue().contains("50 %"));
	}

	@Test
	public void listingClosesItsReadHandles() {
		LogWrappers.LogSetMaxCount(5, 100, 25);
		AuditLogEntry writer = AuditLogEntry.create();
		for (int i = 0; i < 40; i++) {
			writer.openAudit("user", 1, 1);
			writer.closeAudit();
		}
		// more audits than the engine has read handles: each must be closed again to open the next
		int listed = 0;
		for (LogEntry entry : new LogAuditProvider(app).getItems())
			if (entry != null)
				listed++;
		assertTrue(listed >= 40);
	}
}

package com.quanorix.emswbe.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.AuditDetail;
import com.quanorix.emswbe.securityaudit.audit.AuditStatus;
import com.quanorix.emswbe.securityaudit.audit.Auditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Audit now runs the nine checks, shows each outcome, drills into details and stores the audit. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditDoAuditTest extends SecurityAuditTestBase {

	@Test
	public void auditShowsOutcomesDrillsDownAndIsStored() throws Exception {
		int before = lastAuditId();
		DoSecurityAuditActivity a = Robolectric.buildActivity(DoSecurityAuditActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.auditListView);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 9));
		assertFalse(a.myProgressDlg.isShowing());
		ListAdapter rows = list.getAdapter();
		// battery 3 % is below the 5 % threshold; Bluetooth on is an error
		assertEquals(AuditStatus.ERROR, ((AuditDetail) rows.getItem(0)).getStatus());
		AuditDetail bluetooth = (AuditDetail) rows.getItem(1);
		assertEquals("Bluetooth", bluetooth.getLabel());
		assertEquals(AuditStatus.ERROR, bluetooth.getStatus());
		// the memory card is mounted, which the desired state counts as a warning
		assertEquals(AuditStatus.WARNING, row(list, "Memory card").getStatus());

		list.performItemClick(null, 1, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("On ", ((AuditDetail) list.getAdapter().getItem(0)).getValue());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(9, list.getAdapter().getCount());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		assertEquals(before + 1, lastAuditId());
	}

	@Test
	public void backgroundAuditEndsItsThread() throws Exception {
		Auditor auditor = new Auditor(app);
		auditor.init(app.getSettings(), app);
		auditor.startAuditAsync(false);
		assertTrue(idleUntil(() -> !auditor.isRunning()));
		assertEquals(9, auditor.getResults().length);
		// the worker's looper is quit once the items are done, so no thread is left in AuditRunnable
		assertTrue(idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().endsWith(".AuditRunnable"))));
	}
}

/*
 * Reports whether external storage is mounted, treating a mounted card as a warning and an absent
 * or unmounted card as OK. createReport reads the live storage state, while buildStatusReport
 * rebuilds the same rows from the current status stored in an AuditLogEntry. Both add a
 * desired-status row naming the not-mounted state and wrap the rows in a one-row envelope that
 * carries the overall status. Only the live report records coded values with setValues.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.storage.IMountService;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;

public class MemoryCardAuditItem extends AuditItem {

	IMountService mountService = null;
	Thread mountThread = null;
	MemoryCardMounter mountMonitor = null;
	AuditLogEntry statusData = null;
	public MemoryCardAuditItem(String name, String description, String toString, Context ctx) {
		super(name, description, toString, ctx);

		// Gets the mount service binder by name and creates a MemoryCardMounter bound to this
		// item, wrapped in a named thread; the log-entry constructor leaves all three fields null.
		mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
		mountMonitor = new MemoryCardMounter(this);
		mountThread = new Thread(mountMonitor, "MemoryCardMountThread");
	}

	public MemoryCardAuditItem(AuditLogEntry auditLogEntry, Context ctx) {
		super(//
		ctx.getString(R.string.SecurityAudit_AuditItem_MemoryCard), //
		        ctx.getString(R.string.SecurityAudit_AuditItem_MemoryCard_Description), //
		        ctx.getString(R.string.SecurityAudit_AuditItem_MemoryCard_ToString), ctx);
		// Only this constructor sets statusData, so only items built this way can give a stored
		// report.
		statusData = auditLogEntry;
	}

	@Override
	public FixStatus applyFix(Handler fixHandler) {
		// Returns NotFixed and, unlike the other items, sends no message to fixHandler.
		return FixStatus.NotFixed;
	}

	public AuditResult buildStatusReport() {
		AuditResult aResult = null;

		ArrayList details = new ArrayList();
		AuditStatus status = AuditStatus.OK;

		// Returns null when no stored entry was given.
		if (statusData != null) {
			// Only STATUS_NOT_MOUNTED is shown as OK; any other stored value, including an unknown
			// code, is shown as mounted with a warning.
			if (statusData.getCurrentStatus() == AuditConstants.STATUS_NOT_MOUNTED) {
				details.add(new AuditDetail(// message
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), // information
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", // informationColor
				        getStatusColor(AuditStatus.OK), //
				        false));

				status = AuditStatus.OK;

			} else {
				details.add(new AuditDetail(// message
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), // information
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", // informationColor
				        getStatusColor(AuditStatus.WARNING), //
				        false));
				status = AuditStatus.WARNING;
			}

			// note

			details.add(new AuditDetail(// message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), // information
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_NotMounted) + " ", // informationColor
			        getStatusColor(AuditStatus.OK), //
			        false));
			// The desired-status row is added on both branches, so the inner result always has two
			// rows.
			AuditResult innerResult = new AuditResult(details, this);

			// envelope
			details = new ArrayList();
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), // message
			        null, // information
			        null, // informationColor
			        innerResult));
			((AuditDetail) details.get(0)).setStatus(status);

			// outer result
			aResult = new AuditResult(details, this);
		}
		return aResult;
	}

	@Override
	public void applyAction(Preferences d) {
	}

	/***************************************************************************
	 * 
	 * Perform the audit
	 * 
	 **************************************************************************/
	@Override
	public AuditResult createReport(boolean isFullReport, boolean createFixIntent) {
		AuditStatus status;
		AuditResult result;

		int stat = 0;
		ArrayList details = new ArrayList();

		// Any state other than MEDIA_MOUNTED counts as not mounted. For example,
		// MEDIA_MOUNTED_READ_ONLY or MEDIA_REMOVED gives STATUS_NOT_MOUNTED and OK.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			details.add(new AuditDetail(// message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), // information
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", // informationColor
			        getStatusColor(AuditStatus.OK), //
			        false));
			
			stat = AuditConstants.STATUS_NOT_MOUNTED;
			status = AuditStatus.OK;
		} else {
			details.add(new AuditDetail(// message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), // information
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", // informationColor
			        getStatusColor(AuditStatus.WARNING), //
			        false));
			status = AuditStatus.WARNING;
			stat = AuditConstants.STATUS_MOUNTED;
		}

		// note
		details.add(new AuditDetail(// message
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), // information
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_NotMounted) + " ", // informationColor
		        getStatusColor(AuditStatus.OK), //
		        false));

		// As in buildStatusReport, the inner result always holds the mounted row and the
		// desired-status row.
		AuditResult innerResult = new AuditResult(details, this);

		// envelope
		details = new ArrayList();
		details.add(new AuditDetail(//
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), // message
		        null, // information
		        null, // informationColor
		        innerResult));
		((AuditDetail) details.get(0)).setStatus(status);

		// outer result
		result = new AuditResult(details, this);
		// The outcome is OUTCOME_OK even when the card is mounted, so only the envelope status
		// carries the warning; desired status is the fixed STATUS_MEMORY_CARD_DESIRED constant.
		result.setValues(AuditConstants.ITEM_MEMORY_CARD, AuditConstants.MONITOR_ACTIVE, stat,
		        AuditConstants.STATUS_MEMORY_CARD_DESIRED, AuditConstants.OUTCOME_OK, AuditConstants.FIX_OUTCOME_NONE);

		return result;

	}

	@Override
	public String toString() {
		return displayName;
	}
}

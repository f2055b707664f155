/*
 * Reports whether the phone is roaming on a mobile network, or that no network operator is known.
 * createReport chooses between a roaming report and an unavailable report. buildStatusReport
 * rebuilds one of the same layouts from a stored AuditLogEntry by matching the coded current
 * status it holds. Each report nests a detail result inside a one-row envelope whose status is OK
 * or WARNING. No fix is ever possible, and applyAction does nothing.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;

public class GsmNetworkAuditItem extends AuditItem {

	/**
	 * Only the log-entry constructor sets this; buildStatusReport returns null while it is null.
	 */
	AuditLogEntry statusData = null;
	TelephonyManager telephony;

	public GsmNetworkAuditItem(String name, String desc, String toString, Context context2) {
		super(name, desc, toString, context2);
		// The log-entry constructor leaves telephony null, and createReport then takes the
		// unavailable path.
		telephony = (TelephonyManager) context2.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public GsmNetworkAuditItem(AuditLogEntry auditLogEntry, Context context) {
		super(//
		context.getString(R.string.SecurityAudit_AuditItem_GSMNetwork), //
		        context.getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Description), //
		        context.getString(R.string.SecurityAudit_AuditItem_GSMNetwork_ToString), context);
		statusData = auditLogEntry;
	}

	private AuditResult buildRoamingReport() {
		AuditResult cur;
		AuditResult outerResult;

		int stat;
		ArrayList details = new ArrayList();
		// The roaming flag is read once and reused for both the detail color and the envelope
		// status, so the two always agree.
		boolean isRoaming = telephony.isNetworkRoaming();
		if (isRoaming) {

			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming), // message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", // information
			        getStatusColor(AuditStatus.WARNING), //
			        true));
			// 9 for roaming and 8 for not roaming are the current-status codes stored with the
			// result, and buildStatusReport reads 9 back as roaming.
			stat = 9;
		} else {
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming), // message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", // information
			        getStatusColor(AuditStatus.OK), //
			        true));
			stat = 8;
		}

		cur = new AuditResult(details, this);

		// envelope
		details = new ArrayList();
		details.add(new AuditDetail(//
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), // message
		        null, // information
		        null, // informationColor
		        cur));
		if (isRoaming == false) {
			((AuditDetail) details.get(0)).setStatus(AuditStatus.OK);
		} else {
			((AuditDetail) details.get(0)).setStatus(AuditStatus.WARNING);
		}

		// outer result
		outerResult = new AuditResult(details, this);
		// The outcome is OUTCOME_OK even when roaming, so only the envelope status carries the
		// warning; desired status is 0.
		outerResult.setValues(AuditConstants.ITEM_GSM_NETWORK, AuditConstants.MONITOR_ACTIVE, stat, 0,
		        AuditConstants.OUTCOME_OK, AuditConstants.FIX_OUTCOME_NONE);

		return outerResult;
	}

	// build the report for case when GSM network is n.a.
	private AuditResult buildUnavailableReport() {
		AuditResult cur;
		AuditResult outerResult;

		ArrayList details = new ArrayList();

		details.add(new AuditDetail(//
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Status), // message
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_NotAvailable) + " ", // information
		        getStatusColor(AuditStatus.WARNING), //
		        true));

		cur = new AuditResult(details, this);

		// envelope
		details = new ArrayList();
		details.add(new AuditDetail(//
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), // message
		        null, // information
		        null, // informationColor
		        cur));
		((AuditDetail) details.get(0)).setStatus(AuditStatus.WARNING);
		// outer result
		outerResult = new AuditResult(details, this);
		// The current status 3 is the code that buildStatusReport reads back as not available.
		outerResult.setValues(AuditConstants.ITEM_GSM_NETWORK, AuditConstants.MONITOR_ACTIVE, 3, 0,
		        AuditConstants.OUTCOME_OK, AuditConstants.FIX_OUTCOME_NONE);

		return outerResult;
	}

	@Override
	public FixStatus applyFix(Handler fixHandler) {
		// Posts the NotFixable ordinal as the message code when a handler is given, and returns
		// the same value.
		if (fixHandler != null) {
			Message msg = Message.obtain(null, FixStatus.NotFixable.ordinal());
			fixHandler.sendMessage(msg);
		}
		return FixStatus.NotFixable;
	}

	public AuditResult buildStatusReport() {
		AuditResult aResult = null;

		// envelope
		ArrayList details = new ArrayList();
		AuditStatus status = AuditStatus.OK;

		if (statusData != null) {
			// Only 9 counts as roaming. 3 from the unavailable report is shown as not available with
			// a warning; every other stored value is shown as not roaming with OK status.
			if (statusData.getCurrentStatus() == 9) {
				details.add(new AuditDetail(// message
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming), // information
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", // informationColor
				        getStatusColor(AuditStatus.WARNING),
				        true));
				status = AuditStatus.WARNING;
			} else if (statusData.getCurrentStatus() == 3) {
				details.add(new AuditDetail(// message
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Status), // information
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_NotAvailable) + " ", // informationColor
				        getStatusColor(AuditStatus.WARNING),
				        true));
				status = AuditStatus.WARNING;
			} else {
				details.add(new AuditDetail(// message
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming), // information
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", // informationColor
				        getStatusColor(AuditStatus.OK),
				        true));
			}

			AuditResult innerResult = new AuditResult(details, this);
			// envelope
			details = new ArrayList();
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), // message
			        null, // information
			        null, // informationColor
			        innerResult));
			((AuditDetail) details.get(0)).setStatus(status);

			// outer result
			aResult = new AuditResult(details, this);
			// Desired status is written as 0, as in the live reports, while monitor, current
			// status, outcome and fix outcome come from the stored entry. Unlike the GPS item, a
			// zero monitor value still produces a report.
			aResult.setValues(AuditConstants.ITEM_GSM_NETWORK, statusData.getMonitor(), statusData.getCurrentStatus(), 0, statusData.getOutcome(), statusData.getFixOutcome());
		}
		return aResult;
	}

	@Override
	public AuditResult createReport(boolean isFullReport, boolean createFix) {
		// A null telephony service, or an operator string that Tools.isBlank rejects, counts as no
		// network; only otherwise is roaming checked.
		if (telephony == null || Tools.isBlank(telephony.getNetworkOperator())) {
			return buildUnavailableReport();
		} else {
			return buildRoamingReport();
		}
	}

	@Override
	public void applyAction(Preferences d) {
	}

	@Override
	public String toString() {
		return displayName;
	}
}

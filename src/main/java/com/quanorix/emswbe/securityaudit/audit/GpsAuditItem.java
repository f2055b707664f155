/*
 * Reports whether GPS is on and compares it with the anti-theft preference: GPS is expected on
 * exactly when anti-theft is on, and a mismatch gives a warning. A live report comes from
 * createReport, which reads the GPS provider and then calls buildGpsReport. A stored report comes
 * from buildStatusReport, which rebuilds the same layout from an AuditLogEntry. Both wrap an inner
 * result of detail rows in a one-row envelope result that carries the overall status and the coded
 * values. applyAction must run before createReport for the anti-theft state to count, since it is
 * the only place that sets antiTheftEnabled.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;

public class GpsAuditItem extends AuditItem {

	/**
	 * Set by createReport from the location provider or by buildStatusReport from the stored
	 * current status, and read by buildGpsReport.
	 */
	boolean gpsEnabled;
	/**
	 * Stays false until applyAction reads the preference flag, so without that call the expected
	 * GPS state is disabled.
	 */
	boolean antiTheftEnabled = false;
	LocationManager locationManager;
	/**
	 * Only the log-entry constructor sets this; while it is null, buildStatusReport returns null.
	 */
	AuditLogEntry statusData = null;

	public GpsAuditItem(String name, String desc, String toString, Context context2) {
		super(name, desc, toString, context2);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds an item that replays a stored entry: name, description and display text come from
	 * string resources, and the entry feeds buildStatusReport.
	 */
	public GpsAuditItem(AuditLogEntry auditLogEntry, Context context) {
		super(//
		context.getString(R.string.SecurityAudit_AuditItem_GPS), // name
		        context.getString(R.string.SecurityAudit_AuditItem_GPS_Description), // desc
		        context.getString(R.string.SecurityAudit_AuditItem_GPS_ToString), // toString
		        context);
		statusData = auditLogEntry;

	}

	private AuditResult buildGpsReport() {
		AuditResult cur;
		AuditResult outerResult;

		int current_status = 0;
		int desired_status = 0;
		ArrayList details = new ArrayList();
		AuditStatus status = AuditStatus.OK;

		// The four branches cover every pair of the two flags, so current and desired status are
		// always assigned. Example: GPS on and anti-theft off gives current enabled, desired
		// disabled and WARNING, while both on or both off give OK.
		if (gpsEnabled && antiTheftEnabled == true) {
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), // message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ", // information
			        getStatusColor(AuditStatus.OK), //
			        true));

			current_status = AuditConstants.STATUS_ENABLED;
			desired_status = AuditConstants.STATUS_ENABLED;
			status = AuditStatus.OK;

		} else if (gpsEnabled == false && antiTheftEnabled == false) {
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), // message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ", // information
			        getStatusColor(AuditStatus.OK), //
			        true));

			current_status = AuditConstants.STATUS_DISABLED;
			desired_status = AuditConstants.STATUS_DISABLED;
			status = AuditStatus.OK;

		} else if (gpsEnabled == true && antiTheftEnabled == false) {
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), // message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ", // information
			        getStatusColor(AuditStatus.WARNING), //
			        true));

			current_status = AuditConstants.STATUS_ENABLED;
			desired_status = AuditConstants.STATUS_DISABLED;
			status = AuditStatus.WARNING;
		} else if (gpsEnabled == false && antiTheftEnabled == true) {
			details.add(new AuditDetail(//
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), // message
			        context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ", // information
			        getStatusColor(AuditStatus.WARNING), //
			        true));

			current_status = AuditConstants.STATUS_DISABLED;
			desired_status = AuditConstants.STATUS_ENABLED;
			status = AuditStatus.WARNING;

		}

		// The desired-status row shows the expected state in the same green either way, followed
		// by the anti-theft note.
		String note = "";
		if (desired_status == AuditConstants.STATUS_ENABLED) {
			note = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + "</font><br/>";
		} else {
			note = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + "</font><br/>";
		}

		details.add(new AuditDetail(//
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), // message
		        note + context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft), // information
		        getStatusColor(AuditStatus.Neutral), //
		        false));

		cur = new AuditResult(details, this);

		// envelope
		details = new ArrayList();
		// The envelope holds a single row that points at the inner result, and the status set on
		// that row marks the whole item OK or WARNING.
		details.add(new AuditDetail(//
		        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), // message
		        null, // information
		        null, // informationColor
		        cur));
		((AuditDetail) details.get(0)).setStatus(status);

		// outer result
		outerResult = new AuditResult(details, this);
		// The outcome comes only from the branch status: OK maps to OUTCOME_OK and WARNING to
		// OUTCOME_WARNING, and no fix outcome is recorded.
		outerResult.setValues(AuditConstants.ITEM_GPS, AuditConstants.MONITOR_ACTIVE, current_status, desired_status,
		        (status == AuditStatus.OK ? AuditConstants.OUTCOME_OK : AuditConstants.OUTCOME_WARNING), AuditConstants.FIX_OUTCOME_NONE);

		return outerResult;
	}

	@Override
	public FixStatus applyFix(Handler fixHandler) {
		if (fixHandler != null) {
			// The message's what field is the NotFixable ordinal, so the handler can map it back
			// through FixStatus.values(). The same value is returned whether or not a handler was
			// given.
			Message msg = Message.obtain(null, FixStatus.NotFixable.ordinal());
			fixHandler.sendMessage(msg);
		}
		return FixStatus.NotFixable;
	}

	public AuditResult buildStatusReport() {
		AuditResult aResult = null;
		ArrayList details = new ArrayList();

		if (statusData != null) {
			int currentStatus = statusData.getCurrentStatus();
			int desiredStatus = statusData.getDesiredStatus();
			int outcome = statusData.getOutcome();

			// An entry with a zero monitor value yields no report, so the method returns null,
			// just as it does when statusData is null.
			if (statusData.getMonitor() != 0) {
				AuditStatus status = AuditStatus.OK;
				// Here the status comes from the stored outcome, not from comparing current and
				// desired status: any outcome other than OUTCOME_OK becomes WARNING.
				if (outcome == AuditConstants.OUTCOME_OK) {
					status = AuditStatus.OK;
				} else {
					status = AuditStatus.WARNING;
				}

				// Side effect: overwrites the live gpsEnabled field with the stored state.
				gpsEnabled = (currentStatus == AuditConstants.STATUS_ENABLED ? true : false);

				details.add(new AuditDetail(//
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status), // message
				        context.getResources().getString(
				                (currentStatus == AuditConstants.STATUS_ENABLED ? R.string.SecurityAudit_AuditItem_Enabled : R.string.SecurityAudit_AuditItem_Disabled))
				                + " ", // information
				        getStatusColor(status), //
				        true));

				String note = "";
				if (desiredStatus == AuditConstants.STATUS_ENABLED) {
					note = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + "</font><br/>";
				} else {
					note = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + "</font><br/>";
				}

				details.add(new AuditDetail(//
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), // message
				        note + context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft), // information
				        getStatusColor(AuditStatus.Neutral), //
				        false));

				AuditResult innerResult = new AuditResult(details, this);

				// envelope
				details = new ArrayList();
				details.add(new AuditDetail(//
				        context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), // message
				        null, // information
				        null, // informationColor
				        innerResult));
				((AuditDetail) details.get(0)).setStatus(status);

				// outer result
				aResult = new AuditResult(details, this);
				// Unlike the live report, every coded value, including monitor and fix outcome, is
				// copied from the stored entry.
				aResult.setValues(AuditConstants.ITEM_GPS, statusData.getMonitor(), statusData.getCurrentStatus(), statusData.getDesiredStatus(),
				        statusData.getOutcome(), statusData.getFixOutcome());
			}

		}
		return aResult;
	}

	@Override
	public AuditResult createReport(boolean isFullReport, boolean createFix) {
		// Reads the GPS provider state at call time, so each report reflects the current setting.
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return buildGpsReport();
	}

	@Override
	public void applyAction(Preferences d) {
		// Overwrites the anti-theft state on each call, and the flag read here decides the desired
		// GPS state in later live reports.
		antiTheftEnabled = d.getFlag("70003");
	}

	@Override
	public String toString() {
		return displayName;
	}
}

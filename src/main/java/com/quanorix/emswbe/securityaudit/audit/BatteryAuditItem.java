/*
 * Reports battery charge against a percentage threshold, either live from a broadcast receiver or
 * replayed from a stored audit log entry. Live use goes through applyAction, which sets the
 * threshold, then createReport, which reads the level and calls buildResult; the log path uses the
 * second constructor and audit. Both produce an outer result with one summary detail that nests an
 * inner result holding the level and threshold details, and the item always reports itself as not
 * fixable.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditLogCodes;
import com.quanorix.emswbe.library.receiver.ReceiverInfo;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BatteryAuditItem extends AuditItem {
	AuditLogEntry batteryStatus = null;

	ReceiverInfo receiver;

	/**
	 * Charge percentage; -1 means no reading yet and is shown as unknown.
	 */
	int level;
	
	
	// Conditions

	Lock lock;
	Condition condition;
	int threshold;

	public BatteryAuditItem(String title, String desc, String name, Application app) {
		super(title, desc, name, app);
		level = -1;
		threshold = 0;
		lock = new ReentrantLock();
		condition = lock.newCondition();
		if (app != null)
			receiver = ((EmsApplication) app).getBroadcastFactory().findReceiver("BATTERY_BR");
	}
	
	public BatteryAuditItem(AuditLogEntry entry, Context context) {
		super(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery), context
				.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Description),
		      context.getResources().getString(
				R.string.SecurityAudit_AuditItem_Battery_ToString), context);
		batteryStatus = entry;
	}

	/**
	 * Builds the two-level result: the inner list holds the level, colored by state, and the
	 * threshold, always colored OK; the outer list holds one summary detail whose status is the
	 * overall state.
	 */
	private AuditResult buildResult() {

		List<AuditDetail> details = new ArrayList<AuditDetail>();
		
		if (level != -1)
			details.add(new AuditDetail(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),
				String.valueOf(level) + " %", getStatusColor(getState()), true /* IMPORTANT */
			));
		else
			details.add(new AuditDetail(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),
					context.getString(R.string.SecurityAudit_AuditItem_Unknown), getStatusColor(getState()), true /* IMPORTANT */
				));
		
		details.add(new AuditDetail(
			context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold),
			String.valueOf(threshold) + " %", getStatusColor(AuditStatus.OK), false /* UNIMPORTANT */
		));
		
		AuditResult inner = new AuditResult(details, this);

		details = new ArrayList<AuditDetail>();

		AuditDetail detail = new AuditDetail(context.getResources().getString(
				R.string.SecurityAudit_AuditItem_Battery), null, null, inner);
		detail.setStatus(getState());
		details.add(detail);
		
		AuditResult result = new AuditResult(details, this);
		
		result.setValues(AuditLogCodes.SECURITY_AUDIT, AuditLogCodes.BATTERY_MONITOR,
				level, threshold,
				getStatusStringId(), AuditLogCodes.BATTERY_FIX_OUTCOME);

		return result;
	}
	
	/**
	 * Compares level to threshold: with threshold 20, level 45 is OK, 20 is WARNING and 15 is
	 * ERROR; an unknown level of -1 falls below any nonnegative threshold and is ERROR.
	 */
	private AuditStatus getState() {
		if (level > threshold)
			return AuditStatus.OK;
		else if (level == threshold)
			return AuditStatus.WARNING;
		else 
			return AuditStatus.ERROR;
	}

	/**
	 * Checks the threshold before the unknown case: with threshold 5, level 7 gives BATTERY_OK, -1
	 * gives BATTERY_UNKNOWN and 3 gives BATTERY_LOW.
	 */
	private int getStatusStringId() {
		if (level >= threshold)
			return AuditLogCodes.BATTERY_OK;
		else if (level == -1)
			return AuditLogCodes.BATTERY_UNKNOWN;
		else
			return AuditLogCodes.BATTERY_LOW;
	}
	
	/**
	 * Always reports NotFixable, posting that status's ordinal as the message code when a handler
	 * is given.
	 */
	@Override
	public FixStatus applyFix(Handler handler) {
		if (handler != null)
		handler.sendMessage(Message.obtain(null, FixStatus.NotFixable.ordinal()));
		return FixStatus.NotFixable;
	}

	/**
	 * Rebuilds a result from a stored log entry, copying its current and desired values into level
	 * and threshold so getState matches; returns null when the item was built without an entry.
	 */
	public AuditResult audit() {
			
		AuditResult result = null;
		
		List<AuditDetail> details = new ArrayList<AuditDetail>();
		
		if (batteryStatus != null) {
			
			int level = batteryStatus.getCurrentStatus();
			this.level = batteryStatus.getCurrentStatus();
			this.threshold = batteryStatus.getDesiredStatus();
			
			AuditStatus status = AuditStatus.OK;
			
			if (level > batteryStatus.getDesiredStatus())
				status = AuditStatus.OK;
			else if (level == threshold)
				status = AuditStatus.WARNING;
			else
				status = AuditStatus.ERROR;
			
			if (level != -1)
				details.add(new AuditDetail(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),
					String.valueOf(level) + " %", getStatusColor(status), true /* IMPORTANT */
				));
			else
				details.add(new AuditDetail(
						context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),
						context.getString(R.string.SecurityAudit_AuditItem_Unknown), getStatusColor(status), true /* IMPORTANT */
					));
			
			details.add(new AuditDetail(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold),
				String.valueOf(threshold) + " %", getStatusColor(AuditStatus.OK), false /* UNIMPORTANT */
			));
			
			AuditResult inner = new AuditResult(details, this);

			details = new ArrayList<AuditDetail>();

			AuditDetail detail = new AuditDetail(context.getResources().getString(
					R.string.SecurityAudit_AuditItem_Battery), null, null, inner);
			detail.setStatus(getState());
			details.add(detail);
			
			result = new AuditResult(details, this);
			
			// Unlike buildResult, the codes here come from the log entry itself rather than from
			// constants.
			result.setValues(AuditLogCodes.SECURITY_AUDIT, batteryStatus.getMonitor(),
					batteryStatus.getCurrentStatus(), batteryStatus.getDesiredStatus(),
					batteryStatus.getOutcome(), batteryStatus.getFixOutcome());
		}
		
		return result;
	}

	@Override
	public AuditResult createReport(boolean settingEnabled, boolean fullAudit) {
		// Without a receiver, level keeps its previous value, which is -1 on a fresh item.
		if (receiver != null)
			level = ((Integer) receiver.getReceivedData()).intValue();
		return buildResult();
	}

	@Override
	public void applyAction(Preferences prefs) {
		// A stored value n gives (n + 1) * 5 percent, so 0 gives 5 and 3 gives 20.
		threshold = (prefs.getIntOrZero("80005") + 1) * 5;
	}

	@Override
	public String toString() {
		return displayName;
	}
}

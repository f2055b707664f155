/*
 * Audits USB state either live, from a broadcast receiver found through the application, or from a
 * stored AuditLogEntry. createReport and buildWrapperDetails build the same two-level result: an
 * outer AuditResult holding one USB tab AuditDetail. The tab's status is WARNING when USB is on
 * and OK otherwise, and its children are a state row and a desired-state row that always reads No.
 * Only createReport attaches the log section IDs, and no fix is offered.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.LogConstants;
import com.quanorix.emswbe.library.receiver.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Audit item reporting the USB state.
 * 
 * @see AuditCheck
 */
public class UsbAuditItem extends AuditItem {

	ReceiverInfo usbReceiver;
	AuditLogEntry wrapper = null;

	/**
	 * Title, description and display name initialization constructor
	 * 
	 * @param title
	 *            human readable title
	 * @param desc
	 *            human readable description
	 * @param displayName
	 *            human readable name
	 */
	public UsbAuditItem(String title, String desc, String displayName,
			Application application) {
		super(title, desc, displayName, application);
		if (application != null) {
			final EmsApplication emsApplication = (EmsApplication) application;
			// The cast requires the application to be an EmsApplication, and the receiver
			// registered as USB_BR supplies the live state.
			usbReceiver = emsApplication.getBroadcastFactory().findReceiver("USB_BR");
		}

	}

	public UsbAuditItem(AuditLogEntry wrapper, Context c) {
		super(c.getString(R.string.SecurityAudit_AuditItem_USB),
				c.getString(R.string.SecurityAudit_AuditItem_USB_Description),
				c.getString(R.string.SecurityAduit_AuditItem_USB_ToString), c);
		// usbReceiver stays null on this path, so createReport reports USB as disabled here, while
		// buildWrapperDetails reads the wrapper instead.
		this.wrapper = wrapper;
	}

	@Override
	public AuditResult createReport(boolean demand, boolean detailed) {

		final List<AuditDetail> auditDetails = new ArrayList<AuditDetail>();
		final List<AuditDetail> auditDetailsTab = new ArrayList<AuditDetail>();
		AuditStatus auditStatus = AuditStatus.OK;
		int statusId = LogConstants.USB_DISABLED;

		// A null usbReceiver counts as off. Otherwise its received data must be a Boolean, because
		// a null would throw when unboxed.
		final boolean stateOn = usbReceiver != null
				&& ((Boolean) usbReceiver.getReceivedData());
		if (stateOn) {
			auditStatus = AuditStatus.WARNING;
			statusId = LogConstants.USB_ENABLED;
			auditDetails
					.add(new AuditDetail(
							context.getResources().getString(
									R.string.SecurityAudit_AuditItem_USB_State),
							context.getResources()
									.getString(
											R.string.SecurityAudit_AuditItem_Yes)
									+ " ",
							getStatusColor(AuditStatus.WARNING), true));
		} else {
			auditStatus = AuditStatus.OK;
			statusId = LogConstants.USB_DISABLED;
			auditDetails.add(new AuditDetail(
					context.getResources().getString(
							R.string.SecurityAudit_AuditItem_USB_State),
					context.getResources().getString(
							R.string.SecurityAudit_AuditItem_No)
							+ " ", getStatusColor(AuditStatus.OK), true));
		}

		// The desired state is always No, shown in the OK color and not highlighted.
		auditDetails
				.add(new AuditDetail(
						context.getResources().getString(
								R.string.SecurityAudit_AuditItem_Desired_Status),
						context.getResources().getString(
								R.string.SecurityAudit_AuditItem_No)
								+ " ", getStatusColor(AuditStatus.OK),
						false));

		// The two rows form the inner result, which becomes the children of a single USB tab
		// detail with no value or icon; only that tab goes into the outer result.
		final AuditResult result = new AuditResult(auditDetails, this);
		final AuditDetail usbStatusTab = new AuditDetail(context
				.getResources().getString(
						R.string.SecurityAudit_AuditItem_USB), null, null,
				result);
		usbStatusTab.setStatus(auditStatus);
		auditDetailsTab.add(usbStatusTab);
		final AuditResult resultTab = new AuditResult(auditDetailsTab, this);
		// Only statusId changes between runs, taking either USB_ENABLED or USB_DISABLED; the other
		// IDs are fixed USB constants.
		resultTab.setValues(
				LogConstants.USB_SECTION_ID,
				LogConstants.USB_MONITOR_ID,
				statusId,
				LogConstants.USB_LOW_ID,
				LogConstants.USB_HIGH_ID,
				LogConstants.USB_EXTRA_ID);
		return resultTab;
	}

	/**
	 * Rebuilds the same tab layout from the logged status and returns null when no wrapper was
	 * given. Only USB_ENABLED yields Yes and WARNING; any other stored value shows No and OK. No
	 * log IDs are set on this result.
	 */
	public AuditResult buildWrapperDetails() {

		AuditResult resultTab = null;

		final List<AuditDetail> auditDetails = new ArrayList<AuditDetail>();
		final List<AuditDetail> auditDetailsTab = new ArrayList<AuditDetail>();

		if (wrapper != null) {

			AuditStatus auditStatus = AuditStatus.OK;

			if (wrapper.getCurrentStatus() == LogConstants.USB_ENABLED) {
				auditStatus = AuditStatus.WARNING;
				auditDetails
						.add(new AuditDetail(
								context.getResources().getString(
										R.string.SecurityAudit_AuditItem_USB_State),
								context.getResources()
										.getString(
												R.string.SecurityAudit_AuditItem_Yes)
										+ " ",
								getStatusColor(AuditStatus.WARNING), true));
			} else {
				auditStatus = AuditStatus.OK;
				auditDetails.add(new AuditDetail(
						context.getResources().getString(
								R.string.SecurityAudit_AuditItem_USB_State),
						context.getResources().getString(
								R.string.SecurityAudit_AuditItem_No)
								+ " ", getStatusColor(AuditStatus.OK), true));
			}

			auditDetails
					.add(new AuditDetail(
							context.getResources().getString(
									R.string.SecurityAudit_AuditItem_Desired_Status),
							context.getResources().getString(
									R.string.SecurityAudit_AuditItem_No)
									+ " ", getStatusColor(AuditStatus.OK),
							false));

			final AuditResult result = new AuditResult(auditDetails, this);
			final AuditDetail usbStatusTab = new AuditDetail(context
					.getResources().getString(
							R.string.SecurityAudit_AuditItem_USB), null, null,
					result);
			usbStatusTab.setStatus(auditStatus);
			auditDetailsTab.add(usbStatusTab);
			resultTab = new AuditResult(auditDetailsTab, this);

		}

		return resultTab;
	}

	/**
	 * Does nothing for this item, whatever the preferences.
	 */
	@Override
	public void applyAction(Preferences prefs) {
	}

	@Override
	public String toString() {
		return this.displayName;
	}

	/**
	 * USB cannot be fixed here: any handler gets the NotFixable ordinal, and the same status is
	 * returned.
	 */
	@Override
	public FixStatus applyFix(Handler notify) {
		if (notify != null) {
			notify.sendMessage(Message.obtain(null, FixStatus.NotFixable
					.ordinal()));
		}
		return FixStatus.NotFixable;
	}
}

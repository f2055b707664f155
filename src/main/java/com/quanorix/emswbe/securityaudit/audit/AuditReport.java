package com.quanorix.emswbe.securityaudit.audit;

import android.accounts.AccountManager;
import android.content.Context;

import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.library.BaseRecord;
import com.quanorix.emswbe.library.AppEntry;
import com.quanorix.emswbe.library.StorageInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Class containing audit result and metadata required for writing the result
 * to the audit log. Aud report consists from audit items. Class is not thread
 * safe.
 * 
 */
public class AuditReport extends BaseRecord implements Serializable {

	private boolean demand;// on-demand audit flag
	AuditResult[] items;// audit results
	private LogWrappers.LogAuditHeader header;
	private String accountName;
	private String userName;
	private int taskId;
	/**
	 * Taken at construction; toString shows this time, not the audit start time.
	 */
	private long createdAt = System.currentTimeMillis();

	/**
	 * Constructor
	 * 
	 * @param demand
	 *            audit run orderer
	 */
	public AuditReport(boolean demand, Context c) {
		this.demand = demand;
		final Date start = new Date();
		// The same fixed task id is also put in the log header below and passed to openAudit.
		this.taskId = 0xDEADBEEF;
		this.accountName = getAccountName(c);
		// The user name is the same first-account name. Both are null when the device has no
		// accounts, and the header size then stays 0.
		this.userName = getAccountName(c);
		header = LogWrappers.getLogWrappers().getLogAuditHeader();
		header.utcStart = start.getTime();
		header.taskId = 0xDEADBEEF;
		header.auditDemand = demand ? 1 : 0;
		header.userNameSize = 0;
		if (userName != null) {
			header.userNameSize = userName.length();
		}
	}

	private String getAccountName(Context c) {
		String acc = null;

		final AccountManager am = (AccountManager) c
				.getSystemService(Context.ACCOUNT_SERVICE);
		if (am.getAccounts().length > 0) {
			acc = am.getAccounts()[0].name;
		}
		return acc;
	}

	/**
	 * Stores audit items to this class and writes them to the audit log.
	 * 
	 * @param items
	 *            log items recorded by audit run
	 */
	public void writeItems(AuditResult[] items) {

		// A log entry is always created and closed, but openAudit and the sections are written
		// only when items is non-empty.
		final AuditLogEntry logEntry = AuditLogEntry.create();
		this.items = items;
		final int demand_int = (this.demand) ? 1 : 0;

		if (this.items.length > 0) {
			logEntry.openAudit(this.accountName, this.taskId, demand_int);
			// Arrays.sort works in place, so the caller's array is reordered too.
			Arrays.sort(this.items, new ResultComparator(this));
			for (int i = 0; i < this.items.length; i++) {

				logEntry.setSectionId(this.items[i].getTitleId());
				logEntry.setSectionCount(1);
				logEntry.setMonitor(this.items[i].getTypeId());
				logEntry.setStatus(this.items[i].getValueId(),
						this.items[i].getLowId());
				logEntry.setOutcome(this.items[i].getHighId(),
						this.items[i].getHighId());
				logEntry.addAuditSection();
				// Section id 5 carries StorageInfo extras and section id 8 carries AppEntry
				// extras. Extras of any other type are skipped.
				if (this.items[i].getTitleId() == 5) {
					for (int j = 0; j < this.items[i].getExtras().size(); j++) {
						if (this.items[i].getExtras().get(j) instanceof StorageInfo) {
							StorageInfo diskInfo = (StorageInfo) this.items[i]
									.getExtras().get(j);
							logEntry.addDiskInfo(diskInfo.getName(),
									diskInfo.getFree(), diskInfo.getTotal(),
									diskInfo.getState());
						}
					}
				} else if (this.items[i].getTitleId() == 8) {
					for (int j = 0; j < this.items[i].getExtras().size(); j++) {
						if (this.items[i].getExtras().get(j) instanceof AppEntry) {
							AppEntry procInfo = (AppEntry) this.items[i]
									.getExtras().get(j);
							logEntry.addProcInfo(procInfo.name, procInfo.path,
									procInfo.memory);
						}
					}
				}

			}

		}
		logEntry.closeAudit();
	}

	@Override
	public String toString() {
		Date date = new Date(createdAt);
		// Formats in the device's default locale.
		return date.toLocaleString();
	}
}

package com.quanorix.emswbe.securityaudit;

import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.commands.CommandListener;
import com.quanorix.emswbe.securityaudit.audit.AuditResult;

/**
 * Follows the commands of one audit run: the pause command starts the audit, each audit command
 * brings the result of one item, and the final empty command ends the run.
 */
class AuditCommandCallback implements CommandListener {
	final DoSecurityAuditActivity activity;

	AuditCommandCallback(DoSecurityAuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCommandResult(int commandId, Object argument, int status) {
		if (commandId == activity.myPauseCommandSerial) {
			activity.doNewAudit();
			return;
		}

		// SecurityAuditCommand hands over the item name and its result.
		if (argument instanceof Pair) {
			Pair item = (Pair) argument;
			if (item.second != null) {
				activity.myResults.add(item.second);
			}
			if (item.first != null) {
				activity.myProgressDlg.setMessage(item.first.toString());
			}
		}

		if (commandId == activity.myEmptyCommandSerial) {
			// all items done: show them and store the audit to the log
			activity.myProgressDlg.dismiss();
			activity.populateResults();
			activity.myLog.writeItems((AuditResult[]) activity.myResults
					.toArray(new AuditResult[activity.myResults.size()]));
		}
	}
}

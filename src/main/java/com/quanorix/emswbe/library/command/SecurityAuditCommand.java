package com.quanorix.emswbe.library.command;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;
import com.quanorix.emswbe.securityaudit.audit.AuditItem;
import com.quanorix.emswbe.securityaudit.audit.AuditResult;

/**
 * 
 * Command long running item - uses AuditItem class and creates report, when
 * Execute is called.
 * 
 */
public class SecurityAuditCommand implements Command {

	int resultCode;
	AuditResult result;
	final AuditItem auditor;
	/**
	 * Stays false until setArgument is called, and is passed as the first createReport argument.
	 */
	boolean flag;

	/**
	 * Constructor. Assigns default id to resultCode value.
	 * 
	 * @param auditor
	 *            auditor which is used by command to execute
	 */
	public SecurityAuditCommand(AuditItem auditor) {
		this.auditor = auditor;
		resultCode = 0;
	}

	@Override
	public int getId() {
		return resultCode;
	}

	@Override
	public void setId(int id) {
		resultCode = id;
	}

	@Override
	public void setArgument(Object arg) {
		// The argument must be a Boolean: null fails on unboxing, and any other type fails the
		// cast.
		flag = (Boolean) arg;
	}

	@Override
	public Object getArgument() {
		// result is null before execute has run, or when createReport threw.
		return new Pair<String, AuditResult>(auditor.toString(), result);
	}

	@Override
	public void execute() {

		try {
			result = auditor.createReport(flag, false);
		} catch (Exception e) {
			result = null;
			if (LogFile.loggingEnabled) {
				e.printStackTrace();
			}
			throw new RuntimeException("Security audit report could not be created", e);
		}
	}

	@Override
	public CommandResult getResult() {
		return null;
	}

}

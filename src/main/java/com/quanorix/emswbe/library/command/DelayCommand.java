/*
 * Pauses its caller for one second as a command step. If the wait fails, the exception becomes a
 * CommandFailure that getResult returns.
 */
package com.quanorix.emswbe.library.command;

import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationListener;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandFailure;
import com.quanorix.emswbe.library.commands.CommandResult;

public class DelayCommand implements Command {

	int resultCode;
	CommandResult errorResult;
	final ActivationListener activationStatus;

	public DelayCommand(ActivationListener activationStatus) {
		this.activationStatus = activationStatus;
		errorResult = null;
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
	}

	@Override
	public Object getArgument() {
		return null;
	}

	@Override
	public void execute() {
		try {
			if (LogFile.loggingEnabled) {
				Log.i("Ems",
						"-------------------------Starting to execute a command : "
								+ this.toString());
			}
			// Blocks the calling thread for one second; an interrupt ends the wait early and is
			// caught below.
			Thread.sleep(1000L);
		} catch (Exception ex) {
			if (LogFile.loggingEnabled) {
				ex.printStackTrace();
			}
			// The failure carries the current command id; on success errorResult stays null, so
			// getResult returns null.
			errorResult = new CommandFailure(getId(), ex);
			errorResult.recordCallerName();
		}
	}

	@Override
	public CommandResult getResult() {
		return errorResult;
	}

}

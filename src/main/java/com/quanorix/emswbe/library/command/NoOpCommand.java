/*
 * Fills a command slot with no side effects: execute returns at once, and getResult and
 * getArgument always return null. Only the id set through setId is kept.
 */
package com.quanorix.emswbe.library.command;

import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;

/**
 * Command that does nothing.
 */
public class NoOpCommand implements Command {

	int resultCode;

	/**
	 * Command id initialization
	 */
	public NoOpCommand() {
		// Starts at 0 until setId replaces it.
		resultCode = 0;
	}

	@Override
	public CommandResult getResult() {
		return null;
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
		// do nothing
	}

	@Override
	public int getId() {
		return resultCode;
	}

	@Override
	public void setId(int id) {
		resultCode = id;
	}
}

package com.quanorix.emswbe.library.command;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;

/**
 * execute opens the system wireless settings screen. getResult is always null.
 */
public class WirelessSettingsCommand implements Command {

	int resultCode;
	Context context;

	/**
	 * Creates a command which opens the wireless settings.
	 * 
	 * @param context
	 *            the current context
	 */
	public WirelessSettingsCommand(Context context) {
		this.context = context;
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

	/**
	 * Command to switch the phone to the desired option in Settings.
	 */
	@Override
	public void execute() {
		// With a null context, execute does nothing.
		if (context != null) {
			context.startActivity(new Intent(
					Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	@Override
	public CommandResult getResult() {
		return null;
	}

}

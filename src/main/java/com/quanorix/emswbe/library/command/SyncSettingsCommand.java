package com.quanorix.emswbe.library.command;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;

/**
 * Opens the system sync settings screen. getResult is always null.
 */
public class SyncSettingsCommand implements Command {

	int resultCode;
	Context context;
	Intent intent;

	/**
	 * Activates the sync settings dialog using default values.
	 * 
	 * @param context
	 *            the current context
	 */
	public SyncSettingsCommand(Context context) {
		// A null context leaves both context and intent null, so a later execute does nothing.
		if (context != null) {
			this.context = context;
			this.intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		}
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
	 * Command to switch the phone sync to the desired option in Settings.
	 */
	@Override
	public void execute() {
		if (context != null && intent != null) {
			context.startActivity(intent);
		}
	}

	@Override
	public CommandResult getResult() {
		return null;
	}

}

/*
 * Receives the results of commands the main activity runs. Exception -1 on command 1 or 2 shows
 * the init-error dialog and stops there; otherwise a resync result of 0 toasts success, queues
 * commands 2 and 3, drops the resync command and refreshes.
 */
package com.quanorix.emswbe.main;

import android.widget.Toast;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.SecurityLevel;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.commands.CommandListener;

class MainCommandCallback implements CommandListener{

	final MainActivity activity;
	MainCommandCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCommandResult(int id, Object result, int exception) {

		if ( 
				(exception == -1) &&
				((1 == id) || (2 == id)) 
		)
		{
			Tools.showMessageDialog(activity, activity.getString(R.string.MainActivity_InitErrorTitle), activity.getString(R.string.MainActivity_InitErrorMsg));
		}
		else
		{
			// This check and the refresh check below are independent, so an id equal to both
			// myResyncCmdId and myRefreshCmdId takes both branches.
			if (
					(activity.myResyncCmdId == id) && 
					(result instanceof Integer) && 
					(((result!=null) ? Integer.parseInt(result.toString()): -1)== 0) 
			){
				Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
				activity.myRunner.executeCommand(2);				
				activity.myRunner.executeCommand(3);					

				activity.myResyncCommand = null;
				activity.onResume(); //refresh UI
			}
			if (activity.myRefreshCmdId == id)
				activity.update((SecurityLevel)null);
		}
	}
}

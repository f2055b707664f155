/*
 * Repeats a loop while the LockingDialog reports locked: each pass calls its task mover's removeAt
 * with the emergency task id when that id is positive, otherwise with the dialog's own task id.
 * When the dialog's stop flag is set, the loop clears the flag, dismisses the dialog and ends.
 */
package com.quanorix.emswbe.antitheft;

import android.app.Dialog;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;

class BlockingThread extends Thread
{
	final LockingDialog lockingDialog;
	final Dialog dialog;
	
	public BlockingThread(LockingDialog self, Dialog dialog) 
	{
		lockingDialog = self; 
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		while (lockingDialog.getIsLocked())
		{
			if (!lockingDialog.myStopLocking)
			{
				try
				{
					// don't block EM
					if(LockingDialog.emergencyID > 0)
						lockingDialog.myTaskMover.removeAt((int)LockingDialog.emergencyID);
					else
						lockingDialog.myTaskMover.removeAt(lockingDialog.taskid);
					// Pauses between passes. An exception from removeAt skips this pause, so the
					// next pass runs at once.
					sleep(300);
				}
				catch (Exception e)
				{
					ProtectionFlags.getInstance().sendLog(4, -1073741824,
        				50332928, "LockingDialog.Blocker.run().catch+=" + e.getMessage());
        			ProtectionFlags.getInstance().sendLog(4, -1073741824,
        				50332928, "LockingDialog.Blocker.run().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
					if(LogFile.loggingEnabled)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{				
				lockingDialog.myStopLocking = false;
				dialog.dismiss();
				break;
			}
		}
	}
}

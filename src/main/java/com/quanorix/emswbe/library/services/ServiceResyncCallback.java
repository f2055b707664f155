package com.quanorix.emswbe.library.services;

import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.library.commands.CommandListener;


/**
 * Listens for command results. When the resync command queued by EmsPeriodicService reports
 * license cancelled or license update cancelled, it deletes the stored license and refreshes the
 * application.
 */
class ServiceResyncCallback implements CommandListener 
{
	final EmsPeriodicService service;
	
    ServiceResyncCallback(EmsPeriodicService service) 
    { 
    	this.service = service;
    }

	@Override
	public void onCommandResult(int commanID, Object result, int errorCode)
	{
		if (service.bLocDbgMsg)
			Log.i("Ems", "  EmsPeriodicService setCallbacks result");
			
		// Results with other command ids, and results that are not Integers, are ignored.
		if (service.myResyncCmdId == commanID && result instanceof Integer)
		{
			int dexteErrorCode = ((Integer) result).intValue();
			// license cancelled / license update cancelled
			if (dexteErrorCode == 21020
				|| dexteErrorCode == 21106)
			{
				ActivationState.deleteLicense(service);
				((EmsApplication) service.getApplication()).refresh();
			}
		}
	}
}

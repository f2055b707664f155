/*
 * Receives the activation results that RemoteAdminService passes to ActivationRunner: it logs
 * every message, and a message whose what is 0 launches MainActivity with the
 * STATUS_LICENSE_CHANGED action.
 */
package com.quanorix.emswbe.ra.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.main.MainActivity;

class ActivationResultHandler extends Handler
{
    final RemoteAdminService service;
	
    ActivationResultHandler(RemoteAdminService service)
    {
    	this.service = service;
    }
    
    @Override
    public void handleMessage(final Message msg) 
    {
    	RemoteAdminService.debug(4, "activateRemoteAdmin handleMessage=" + msg.what);
    	if (msg.what == 0)
    	{
		    final Intent intent = new Intent(EmsApplication.getAppContext(), MainActivity.class);
			intent.setAction(RemoteAdminService.STATUS_LICENSE_CHANGED);
			// The new-task flag is required because the activity is started from the application
			// context rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			EmsApplication.getAppContext().startActivity(intent);
    	}
    }    
};

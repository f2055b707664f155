/*
 * Runs on the emergency thread. It records its own thread id with LockingDialog, then asks the
 * system to open the emergency dialer by its activity action, using the locking dialog's context.
 */
package com.quanorix.emswbe.antitheft;

import android.content.Intent;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;

class EmergencyDialerRunnable implements Runnable
{
	final EmergencyButtonListener owner; 
	
	EmergencyDialerRunnable(EmergencyButtonListener self)
	{
		owner = self;
	}
	@Override
    public void run()
    {
        // The id is recorded before the launch, so it is already in place while the dialer starts.
        LockingDialog.setEmergencyID(Thread.currentThread().getId());        
        try
        {
            Intent i = new Intent("com.android.phone.EmergencyDialer.DIAL");
            owner.dialog.myContext.startActivity(i);
        } 
        catch (Exception e)
        {
	        ProtectionFlags.getInstance().sendLog(4, 268435456,
	                50332928, "LockDialog.LockingDialog()+=Emergency dialer: " + e.getMessage());       
            if(LogFile.loggingEnabled)
            {
                Log.e("Ems","Problem with Emergency dialer: " + e.getMessage() );
            }
            // On failure the id is reset to 0 after logging, so the recorded value no longer names
            // this thread.
            LockingDialog.setEmergencyID(0);
        }
    }
}

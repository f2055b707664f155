/*
 * On each click, starts a new named thread running EmergencyDialerRunnable and stores it in the
 * dialog's emergencyThread field, replacing any earlier reference.
 */
package com.quanorix.emswbe.antitheft;

import android.view.View;

class EmergencyButtonListener implements View.OnClickListener 
{
	final LockingDialog dialog;
	
	EmergencyButtonListener(LockingDialog self)
    {
        dialog = self;
    }
	
    @Override
    public void onClick(View v)
    {
        dialog.emergencyThread = new Thread(new EmergencyDialerRunnable(this));
        dialog.emergencyThread.setName("EmergencyThread");
        dialog.emergencyThread.start();
    }
}

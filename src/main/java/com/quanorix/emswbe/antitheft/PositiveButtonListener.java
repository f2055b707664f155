/*
 * Positive button handler: it logs when logging is on, disables the button, then hands over to the
 * activity's finishActivity.
 */
package com.quanorix.emswbe.antitheft;

import android.util.Log;
import android.view.View;

import com.quanorix.emswbe.LogFile;

class PositiveButtonListener implements View.OnClickListener 
{
	final RecipientEditorBaseActivity activity;
	
	PositiveButtonListener(RecipientEditorBaseActivity self)
    {
		activity = self;
    }
	
	@Override
	public void onClick(View v) 
	{
		if(LogFile.loggingEnabled)
        {
			Log.i("Ems","Possitive Button Clicked...");
        }
		
		// Disabled first so repeated taps cannot start a second run; ErrorDialogClickListener
		// turns it back on.
		activity.disablePositiveButton();
		
		activity.finishActivity(activity);
	}
}

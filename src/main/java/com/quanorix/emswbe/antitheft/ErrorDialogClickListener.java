/*
 * Button handler for the editor's error dialog: it closes the dialog and turns the positive button
 * back on, undoing the disable done by PositiveButtonListener.
 */
package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class ErrorDialogClickListener implements android.content.DialogInterface.OnClickListener 
{
   final RecipientEditorBaseActivity activity;
	
	ErrorDialogClickListener(RecipientEditorBaseActivity self)
	{
		activity = self;	
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{		
	    dialog.dismiss();
	    activity.enablePositiveButton();
	}
}

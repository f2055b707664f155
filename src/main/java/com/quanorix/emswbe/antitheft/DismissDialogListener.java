/*
 * Dialog button handler that only closes the dialog it was clicked in; onClick never uses the
 * stored activity.
 */
package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final RecipientCollectionActivity activity;
	
	DismissDialogListener(RecipientCollectionActivity self)
	{
		activity = self;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		dialog.dismiss();
	}
}

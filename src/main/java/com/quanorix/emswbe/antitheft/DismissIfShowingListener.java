/*
 * View click handler that closes the given AlertDialog. It checks isShowing first, so a click
 * after the dialog is already gone does nothing.
 */
package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DismissIfShowingListener implements View.OnClickListener
{
	final RecipientCollectionActivity activity;
	final AlertDialog dialog;
	
	DismissIfShowingListener(RecipientCollectionActivity self,AlertDialog dialog)
	{
		activity = self;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		if (dialog.isShowing())
		{
			dialog.dismiss(); 
		}
	}
}

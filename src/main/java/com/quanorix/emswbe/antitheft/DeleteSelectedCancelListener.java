package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class DeleteSelectedCancelListener implements DialogInterface.OnClickListener
{
	final RecipientCollectionActivity activity;
	
	DeleteSelectedCancelListener(RecipientCollectionActivity self)
	{
		activity = self;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		dialog.dismiss();
	}
}

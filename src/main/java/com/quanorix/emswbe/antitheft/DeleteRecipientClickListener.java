package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DeleteRecipientClickListener implements View.OnClickListener
{
	final RecipientCollectionActivity activity;
	final AlertDialog dialog;
	
	DeleteRecipientClickListener(RecipientCollectionActivity self, AlertDialog dialog)
	{
		activity = self;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		activity.showDeleteSelectedDialog();
	}
}

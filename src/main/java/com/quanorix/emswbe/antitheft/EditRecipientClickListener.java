package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

class EditRecipientClickListener implements View.OnClickListener
{
	final RecipientCollectionActivity activity;
	final AlertDialog dialog;
	final Button button;
	
	EditRecipientClickListener(RecipientCollectionActivity self, AlertDialog dialog, Button button)
	{
		activity = self;
		this.dialog = dialog;
		this.button = button;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		activity.onEditReceipentButtonClicked(button);
	}
}

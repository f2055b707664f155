/*
 * Click listener that dismisses the dialog it was built with, doing nothing once that dialog is no
 * longer showing.
 */
package com.quanorix.emswbe.library;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener
{
	final DiagnosticsHelper owner;
	final AlertDialog dialog;

	DismissClickListener(DiagnosticsHelper owner, AlertDialog dialog)
	{
		this.owner = owner;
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
};

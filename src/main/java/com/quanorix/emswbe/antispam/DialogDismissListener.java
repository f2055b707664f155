/*
 * Closes the given alert dialog when the clicked view's listener fires, checking isShowing first
 * so a dialog that is already closed is left alone.
 */
package com.quanorix.emswbe.antispam;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for the closure of the dialog.
 * 
 */
class DialogDismissListener implements View.OnClickListener
{
	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	DialogDismissListener( final AntispamRulesListActivity activity, final AlertDialog dialog )
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick( final View v )
	{
		if ( this.dialog.isShowing() ) {
		    this.dialog.dismiss();
		}
	}
}

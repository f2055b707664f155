/*
 * Click handler that ends the recipient editor activity by calling finish, with no save or check
 * first.
 */
package com.quanorix.emswbe.antitheft;

import android.view.View;

class FinishButtonListener implements View.OnClickListener 
{
	final RecipientEditorBaseActivity activity;
	FinishButtonListener(RecipientEditorBaseActivity self)
	{
		activity = self;
	}

	@Override
	public void onClick(View v) 
	{
		activity.finish();
	}
}

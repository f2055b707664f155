package com.quanorix.emswbe.antitheft;

import android.view.View;
import android.widget.AdapterView;

class RecipientItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final RecipientCollectionActivity activity;
	
	RecipientItemLongClickListener(RecipientCollectionActivity self)
	{
		activity = self;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.myRecipientAdapter.setSelectedPosition(position);
		activity.showAskActionDialog();
		return true;
	}
}

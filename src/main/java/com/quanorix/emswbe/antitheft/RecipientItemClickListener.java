/*
 * Records a tapped row as the recipient adapter's selection, which removeSelected and
 * getSelectedItem later act on.
 */
package com.quanorix.emswbe.antitheft;

import android.view.View;
import android.widget.AdapterView;

class RecipientItemClickListener implements AdapterView.OnItemClickListener
{
	final RecipientCollectionActivity activity;
	
	RecipientItemClickListener(RecipientCollectionActivity self)
	{
		activity = self;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.myRecipientAdapter.setSelectedPosition(position);
	}
}

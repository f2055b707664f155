/*
 * On a long press the row is first selected in the rules adapter, then an action dialog opens with
 * the display name of that row's rule contact as its title.
 */
package com.quanorix.emswbe.antispam;

import android.view.View;
import android.widget.AdapterView;

/**
* Receive long click event from view  
* 
*/

class AntispamItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	
	final AntispamRulesListActivity activity;
	
	AntispamItemLongClickListener( final AntispamRulesListActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick( final AdapterView parent, final View view, final int position, final long id )
	{
		this.activity.myRulesListAdapter.setSelectedPosition( position );
		final String title = ( (AntispamRule)this.activity.myRulesListAdapter.getItem( position ) ).getContact().getDisplayName(this.activity);
		this.activity.showAskActionDialog( 0, title );
		// Returning false does not consume the long press, so the list may still treat the release
		// as an ordinary click.
		return false;
	}
}

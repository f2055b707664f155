/*
 * Turns a tap on a rules list row into a selection change: the tapped position is stored in the
 * activity's rules adapter, which then redraws the list.
 */
package com.quanorix.emswbe.antispam;

import android.view.View;
import android.widget.AdapterView;

/**
* Receive short click event from view 
* 
*/
class AntispamItemClickListener implements AdapterView.OnItemClickListener
{
	final AntispamRulesListActivity activity;
	
   AntispamItemClickListener( final AntispamRulesListActivity activity )
   {
       this.activity = activity;
   }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) 
    {
        // select new position
    	this.activity.myRulesListAdapter.setSelectedPosition(position);
    }
}

/*
 * On an item tap, reads the QuarantineItem at that position from the activity's adapter and passes
 * its position and name to showAskActionDialog.
 */
package com.quanorix.emswbe.antivirus;

import android.view.View;
import android.widget.AdapterView;

class QuarantineItemClickListener implements AdapterView.OnItemClickListener {

	final QuarantineActivity activity;
	QuarantineItemClickListener( QuarantineActivity activity ) { this.activity=activity; }
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.showAskActionDialog( position, ( (QuarantineItem) activity.myLogItemAdapter.getItem( position ) ).name );
		
	}

}

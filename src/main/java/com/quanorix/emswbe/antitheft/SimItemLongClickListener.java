package com.quanorix.emswbe.antitheft;

import android.view.View;
import android.widget.AdapterView;

class SimItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final TrustedSimActivity activity;
    
    SimItemLongClickListener(TrustedSimActivity self)
    {
        activity = self;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        activity.myListViewItemAdapter.setSelectedPosition(position);
        activity.showAskActionDialog();
        return true;
    }
}

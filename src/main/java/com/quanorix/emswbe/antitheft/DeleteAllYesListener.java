package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class DeleteAllYesListener implements DialogInterface.OnClickListener
{
    final TrustedSimActivity activity;
    
    DeleteAllYesListener(TrustedSimActivity self)
    {
        activity = self;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        activity.myListViewItemAdapter.clear();
    }
}

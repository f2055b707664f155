package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class DeleteAllNoListener implements DialogInterface.OnClickListener
{
    final TrustedSimActivity activity;
    
    DeleteAllNoListener(TrustedSimActivity self)
    {
        activity = self;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}

package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class CommunicationErrorOkListener implements DialogInterface.OnClickListener
{
    final TrustedSimActivity activity;
    
    CommunicationErrorOkListener(TrustedSimActivity self)
    {
        activity = self;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        activity.finish();
    }
}

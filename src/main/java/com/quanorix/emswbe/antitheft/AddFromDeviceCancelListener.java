package com.quanorix.emswbe.antitheft;

import android.app.Dialog;
import android.view.View;

class AddFromDeviceCancelListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final Dialog dialog;
    
    AddFromDeviceCancelListener(TrustedSimActivity self, Dialog dialog)
    {
        activity = self;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}

package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.view.View;

class AddCurrentListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AlertDialog dialog;
    
    AddCurrentListener(TrustedSimActivity self, AlertDialog dialog)
    {
        activity = self;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        activity.showDialogAddFromDevice();
    }
}

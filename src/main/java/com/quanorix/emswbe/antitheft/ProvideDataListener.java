package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.view.View;

class ProvideDataListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AlertDialog dialog;
    
    ProvideDataListener(TrustedSimActivity self, AlertDialog dialog)
    {
        activity = self;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        activity.showDialogAddUserInput();
    }
}

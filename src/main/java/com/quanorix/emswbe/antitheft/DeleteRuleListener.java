package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DeleteRuleListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AlertDialog dialog;
    
    DeleteRuleListener(TrustedSimActivity self, AlertDialog dialog)
    {
        activity = self;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        activity.showDeleteSelectedDialog();
    }
}

package com.quanorix.emswbe.antitheft;

import android.view.View;

class AddUserNegativeListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AddSimDialog dialog;
    
    AddUserNegativeListener(TrustedSimActivity self, AddSimDialog dialog)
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

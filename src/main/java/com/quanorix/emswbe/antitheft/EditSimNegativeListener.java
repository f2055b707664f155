package com.quanorix.emswbe.antitheft;

import android.view.View;

class EditSimNegativeListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AddSimDialog dialog;
    
    EditSimNegativeListener(TrustedSimActivity self, AddSimDialog dialog)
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

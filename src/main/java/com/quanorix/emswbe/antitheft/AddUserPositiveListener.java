package com.quanorix.emswbe.antitheft;

import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.library.Tools;

/**
 * Adds the SIM typed in the dialog. A blank alias or IMSI, or an IMSI already listed, keeps the
 * dialog open with an error.
 */
class AddUserPositiveListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AddSimDialog dialog;
    
    AddUserPositiveListener(TrustedSimActivity self, AddSimDialog dialog)
    {
        activity = self;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        String alias = dialog.getAlias().trim();
        String imsi = dialog.getIMSI().trim();
        if (Tools.isBlank(alias))
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
        else if (Tools.isBlank(imsi))
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Antitheft_MissingImsi_Text);
        else if (!activity.myListViewItemAdapter.addIfAbsent(ActivationDataCollector.createSimCard(alias, imsi)))
            activity.showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
        else
            dialog.dismiss();
    }
}

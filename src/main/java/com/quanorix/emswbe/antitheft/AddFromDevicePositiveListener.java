package com.quanorix.emswbe.antitheft;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.library.Tools;

/**
 * Adds the SIM in the device under the alias typed in the dialog; without a readable SIM there
 * is nothing to add.
 */
class AddFromDevicePositiveListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final EditText input;
    final Dialog dialog;
    
    AddFromDevicePositiveListener(TrustedSimActivity self, EditText input, Dialog dialog)
    {
        activity = self;
        this.input = input;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        String alias = input.getText().toString().trim();
        if (Tools.isBlank(alias))
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
        else if (Tools.isBlank(activity.mySimInDevice.getImsi()))
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Antitheft_MissingImsi_Text);
        else if (!activity.myListViewItemAdapter.addIfAbsent(ActivationDataCollector.createSimCard(alias, activity.mySimInDevice.getImsi())))
            activity.showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
        else
            dialog.dismiss();
    }
}

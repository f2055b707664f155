package com.quanorix.emswbe.antitheft;

import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.antitheft.sms.ImeiImsiRecord;
import com.quanorix.emswbe.antitheft.sms.SimCardRecord;
import com.quanorix.emswbe.library.Tools;

/**
 * Replaces the edited SIM, in place, by the alias and IMSI of the dialog. A blank field, or an
 * IMSI of another listed SIM, keeps the dialog open with an error.
 */
class EditSimPositiveListener implements View.OnClickListener
{
    final TrustedSimActivity activity;
    final AddSimDialog dialog;
    final ImeiImsiRecord itemToEdit;
    
    EditSimPositiveListener(TrustedSimActivity self, AddSimDialog dialog, ImeiImsiRecord itemToEdit)
    {
        activity = self;
        this.dialog = dialog;
        this.itemToEdit = itemToEdit;
    }
    
    @Override
    public void onClick(View v)
    {
        String alias = dialog.getAlias().trim();
        String imsi = dialog.getIMSI().trim();
        if (Tools.isBlank(alias))
        {
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
            return;
        }
        if (Tools.isBlank(imsi))
        {
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Antitheft_MissingImsi_Text);
            return;
        }
        SimAccountAdapter adapter = activity.myListViewItemAdapter;
        SimCardRecord edited = ActivationDataCollector.createSimCard(alias, imsi);
        int position = adapter.getPosition(itemToEdit);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (i != position && edited.compareTo(adapter.getItem(i), activity) == 0)
            {
                activity.showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
                return;
            }
        }
        adapter.remove(itemToEdit);
        adapter.insert(edited, position);
        dialog.dismiss();
    }
}

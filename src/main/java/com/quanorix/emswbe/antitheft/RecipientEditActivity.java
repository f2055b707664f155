package com.quanorix.emswbe.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the alert recipient at the index given by RecipientCollectionActivity and replaces it on
 * save.
 */
public class RecipientEditActivity extends RecipientEditorBaseActivity {
    Recipient myRecipient = null;
    /**
     * After the first fill the launching intent is replaced with this action, so later onStart
     * calls keep the user's edits.
     */
    final String ONGOING_EDIT_ACTION = "RecipientEditActivity_OngoingEdit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent i = getIntent();
        if (!RecipientCollectionActivity.EDIT_RECIPIENT.equals(i.getAction()))
            return;
        try {
            List recipients = RecipientStore.getInstance(this).getSelectedItems();
            int idx = i.getIntExtra(RecipientCollectionActivity.RECIPIENT_INDEX, -1);
            // Nothing selected: the first recipient is edited, as the list shows it selected.
            if (idx < 0)
                idx = 0;
            if (idx >= recipients.size()) {
                finish();
                return;
            }
            myRecipient = (Recipient) recipients.get(idx);
            Contact contact = myRecipient.getContact();
            if (contact.getLookUpKey() != null) {
                // a phone book contact: select its recipient numbers
                List<Integer> keys = null;
                List entries = myRecipient.getEntries();
                if (((Integer) ((Pair) entries.get(0)).first).intValue() != 80) {
                    keys = new ArrayList<Integer>();
                    for (Object entry : entries)
                        keys.add((Integer) ((Pair) entry).first);
                }
                showContact(contact, keys);
            } else {
                myInputName.setText(myRecipient.getDisplayName(this));
                myInputPhone.setText((String) myRecipient.getNumbers(this, true).get(0));
            }
            setIntent(new Intent(ONGOING_EDIT_ACTION));
        } catch (Exception e) {
            if (LogFile.loggingEnabled)
                e.printStackTrace();
        }
    }

    @Override
    protected void finishActivity(Activity activity) {
        String recipientName = myInputName.getText().toString().trim();
        List<Pair<Integer, String>> recipientPhone = getRecipientPhone();

        if (Tools.isBlank(recipientName)) {
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
            return;
        }
        if (recipientPhone.isEmpty()) {
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
            return;
        }
        for (Pair<Integer, String> phon : recipientPhone) {
            if (80 != phon.first) {
                if (Tools.isBlank(phon.second)) {
                    showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
                    return;
                } else if (phon.first == -120 && !Tools.isDialableNumber(phon.second)) {
                    showErrorDialog(R.string.Antitheft_WrongInputDialog_Title, R.string.WrongTelNum_Text);
                    return;
                }
            }
        }

        Recipient edited;
        if (myContact == null) {
            String phone = recipientPhone.get(0).second;
            edited = new Recipient(Contact.createFrom(recipientName, new String[] { phone }, null, null), phone);
        } else {
            ArrayList<Pair<Integer, String>> phoneData = (ArrayList<Pair<Integer, String>>) myPhoneSelector.getSelectedItems();
            edited = isUseAllSelected(phoneData) ? new Recipient(myContact) : new Recipient(myContact, phoneData);
        }

        if (myRecipient != null && myCollOperations.replaceUnique(myRecipient, edited)) {
            RecipientCollectionActivity.myChangesWereMade = true;
            SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
            finish();
        } else {
            showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
        }
    }
}

/*
 * Validates the name and phone entries from the recipient editor and adds a new alert recipient to
 * the shared collection. The recipient comes either from a contact picked in the phone book or
 * from a name and number typed by the user. finishActivity checks the input and picks the path by
 * whether the base class holds a picked contact. On success it flags RecipientCollectionActivity
 * as changed, refreshes the security status and closes the screen. Duplicates and failures show an
 * error dialog and keep the screen open.
 */
package com.quanorix.emswbe.antitheft;

import android.app.Activity;
import android.os.Bundle;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class RecipientAddActivity extends RecipientEditorBaseActivity {

    /**
     * If the phone selector reports use-all, the recipient is built from the whole picked contact;
     * otherwise only the selected numbers are used. Returns true only when addUnique accepts the
     * recipient. A duplicate or any exception shows an error dialog and returns false.
     */
    private boolean handlePhoneContact() {
        boolean result = false;

        try {
            ArrayList<Pair<Integer, String>> phoneData = (ArrayList<Pair<Integer, String>>) super.myPhoneSelector.getSelectedItems();
            Recipient newRecipient = super.isUseAllSelected(phoneData)
                    ? new Recipient(super.myContact)
                    : new Recipient(super.myContact, phoneData);

            if (super.myCollOperations.addUnique(newRecipient)) {
                result = true;
            } else {
                super.showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title, R.string.Antitheft_AddRecipientDialogError_Text);
        }

        return result;
    }

    private boolean handleUserEnteredContact(String recipientName, String recipientPhone) {

        // Starts as true and turns false only on a rejected duplicate or an exception, each of
        // which also shows an error dialog.
        boolean result = true;

        try {
            // Wraps the typed name and one number in a new Contact with its other two parts null,
            // then pairs that contact with the same number.
            Contact newContact = Contact.createFrom(recipientName, new String[] { recipientPhone }, null, null);
            Recipient newRecipient = new Recipient(newContact, recipientPhone);

            if (!myCollOperations.addUnique(newRecipient)) {
                super.showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            super.showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title, R.string.Antitheft_AddRecipientDialogError_Text);
            result = false;
        }

        return result;
    }

    @Override
    protected void finishActivity(Activity activity) {
        // Do some validation and save to storage at the end
        String recipientName = myInputName.getText().toString().trim();
        List<Pair<Integer, String>> recipientPhone = getRecipientPhone();

        // Checks run in order: a blank name, then an empty phone list, then each entry. The first
        // failure shows its dialog and stops further processing.
        if (Tools.isBlank(recipientName)) {
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
        } else {
            if (recipientPhone.isEmpty()) {
                showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
            } else {
                for (Pair<Integer, String> phon : recipientPhone) {
                    // Entries whose first value is 80 skip validation. Every other entry must be
                    // non-blank, and entries marked -120 must also be dialable. For example, a
                    // non-blank pair (-120, text) that fails isDialableNumber shows the
                    // wrong-number error and returns.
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

                // recipient have been specified, adding new recipient
                if (myContact != null) {
                    // add the selected Contact as a recipient without any user interaction
                    if (handlePhoneContact()) {
                        // RecipientCollectionActivity.onPause reads this static flag and then
                        // saves the recipient list.
                        RecipientCollectionActivity.myChangesWereMade = true;
                        // Refresh the security status
                        SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
                        finish();
                    }
                } else {
                    // For a typed contact, only the value of the first phone entry is stored.
                    if (handleUserEnteredContact(recipientName, recipientPhone.get(0).second)) {
                        RecipientCollectionActivity.myChangesWereMade = true;
                        // Refresh the security status
                        SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

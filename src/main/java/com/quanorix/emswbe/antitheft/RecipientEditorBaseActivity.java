package com.quanorix.emswbe.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.UniqueItemList;
import com.quanorix.emswbe.library.ViewVisibilityHandler;
import com.quanorix.emswbe.library.VisibilityHandler;
import com.quanorix.emswbe.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared editor of an alert recipient: a typed name and number, or a contact picked from the
 * phone book with some or all of its numbers. Subclasses store the result in finishActivity.
 */
public abstract class RecipientEditorBaseActivity extends Activity
{
    static final int PICK_CONTACT = 0xdead;
    
    Contact myContact = null;
    boolean myHasBeenAddedFromContacts = false;
    EditText myInputName;
    EditText myInputPhone;
    RightSpinnerMulti myPhoneSelector;
    /** every number of the picked contact: (selected, (phone key, number)) */
    List<Pair<Boolean, Pair<Integer, String>>> myAllPhones = new ArrayList<Pair<Boolean, Pair<Integer, String>>>();
    UniqueItemList myCollOperations;
    VisibilityHandler myGuiSwitcher = new ViewVisibilityHandler();
    View myPhoneInputLayout;
    LinearLayout mySelectedPhonesLayout;
    Button myPositiveButton;
    
    /**
     * Validates the input and stores the recipient; finishes the activity on success.
     */
    protected abstract void finishActivity(Activity activity);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.antitheft_addrecipient_layout);
        
        myInputName = (EditText) findViewById(R.id.editTextRecipientName);
        myInputPhone = (EditText) findViewById(R.id.editTextRecipientPhone);
        myPhoneInputLayout = findViewById(R.id.linearLayoutPhoneInput);
        myPhoneSelector = (RightSpinnerMulti) findViewById(R.id.spinnerRecipientPhones);
        mySelectedPhonesLayout = (LinearLayout) findViewById(R.id.linearLayoutSelectedPhones);
        myPositiveButton = (Button) findViewById(R.id.buttonPositive);
        
        myCollOperations = new UniqueItemList(RecipientStore.getInstance(this).getSelectedItems(), this);
        
        myInputName.addTextChangedListener(new RecipientTextWatcher(this));
        myPhoneSelector.SetOnInitBeforeStartListener(new PhoneListPopulator(this));
        myPhoneSelector.setOnMultipleSelectionChanged(new PhoneSelectionCallback(this));
        myPositiveButton.setOnClickListener(new PositiveButtonListener(this));
        ((Button) findViewById(R.id.buttonNegative)).setOnClickListener(new FinishButtonListener(this));
    }
    
    /**
     * Opens the phone book; the picked contact comes back to onActivityResult.
     */
    public void onPickContactButtonClicked(View view)
    {
        ProtectionFlags.getInstance().sendLog(2, 268435456, 0x3000300, "RecipientEditor.onPickContactButtonClicked() += adding a recipient from device contacts");
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pick, PICK_CONTACT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Contact contact = Contact.createFrom(this, data.getData());
        if (contact == null || contact.getPhones(this).isEmpty())
        {
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
            return;
        }
        showContact(contact, null);
    }
    
    /**
     * Switches to the phone book mode for the contact with the given numbers selected (null: all).
     */
    void showContact(Contact contact, List<Integer> selectedKeys)
    {
        myHasBeenAddedFromContacts = false;
        myContact = contact;
        myInputName.setText(contact.getDisplayName(this));
        myAllPhones.clear();
        for (Pair<Integer, String> phone : contact.getPhonesData(this))
        {
            boolean selected = selectedKeys == null || selectedKeys.contains(phone.first);
            myAllPhones.add(new Pair<Boolean, Pair<Integer, String>>(Boolean.valueOf(selected), phone));
        }
        myPhoneSelector.setData(compatibilityConverter(myAllPhones));
        myPhoneSelector.setSelectedItems(filterPhones(myAllPhones));
        showSelectedPhones(myPhoneSelector.getSelectedItems());
        myPhoneInputLayout.setVisibility(View.GONE);
        myPhoneSelector.setVisibility(View.VISIBLE);
        mySelectedPhonesLayout.setVisibility(View.VISIBLE);
        myHasBeenAddedFromContacts = true;
    }
    
    /**
     * @return true when every number of the contact is selected
     */
    boolean isUseAllSelected(List phoneData)
    {
        return phoneData != null && phoneData.size() == myAllPhones.size();
    }
    
    /**
     * The entered numbers: the typed one (-120), all numbers of the contact (80), or the selected
     * numbers of the contact by their keys.
     */
    List<Pair<Integer, String>> getRecipientPhone()
    {
        List<Pair<Integer, String>> result = new ArrayList<Pair<Integer, String>>();
        if (myContact == null)
        {
            String phone = myInputPhone.getText().toString().trim();
            if (phone.length() > 0)
                result.add(new Pair<Integer, String>(Integer.valueOf(-120), phone));
        }
        else
        {
            List selected = myPhoneSelector.getSelectedItems();
            if (isUseAllSelected(selected))
                result.add(new Pair<Integer, String>(Integer.valueOf(80), ""));
            else
                result.addAll(selected);
        }
        return result;
    }
    
    /**
     * @return the (phone key, number) items the phone selector shows
     */
    List compatibilityConverter(List allPhones)
    {
        List result = new ArrayList();
        for (Object phone : allPhones)
            result.add(((Pair) phone).second);
        return result;
    }
    
    /**
     * @return the positions of the selected numbers
     */
    List<Integer> filterPhones(List allPhones)
    {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < allPhones.size(); i++)
            if (((Boolean) ((Pair) allPhones.get(i)).first).booleanValue())
                result.add(Integer.valueOf(i));
        return result;
    }
    
    /**
     * Lists the selected numbers under the selector, or the "all numbers" text.
     */
    void showSelectedPhones(List phones)
    {
        mySelectedPhonesLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (isUseAllSelected(phones))
        {
            TextView phoneView = (TextView) inflater.inflate(R.layout.antitheft_phone_listview_item_layout, null);
            phoneView.setText(R.string.Antitheft_Recipient_UseAll_PhoneNumbers);
            mySelectedPhonesLayout.addView(phoneView);
            return;
        }
        for (Object phone : phones)
        {
            TextView phoneView = (TextView) inflater.inflate(R.layout.antitheft_phone_listview_item_layout, null);
            phoneView.setText((String) ((Pair) phone).second);
            mySelectedPhonesLayout.addView(phoneView);
        }
    }
    
    void enablePositiveButton()
    {
        myPositiveButton.setEnabled(true);
    }
    
    void disablePositiveButton()
    {
        myPositiveButton.setEnabled(false);
    }
    
    void showErrorDialog(int titleId, int messageId)
    {
        new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(R.string.Button_Ok, new ErrorDialogClickListener(this)).show();
    }
}

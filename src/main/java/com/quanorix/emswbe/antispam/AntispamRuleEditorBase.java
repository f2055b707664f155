package com.quanorix.emswbe.antispam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Condition2;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.ContactLookupKeyFilter;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.UniqueItemList;
import com.quanorix.emswbe.library.ViewVisibilityHandler;
import com.quanorix.emswbe.library.VisibilityHandler;
import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.List;

/**
 * Common editor of antispam rules: a typed name and number or a contact picked from the phone
 * book with some or all of its numbers, and the allow/block choice for SMS, MMS, incoming and
 * outgoing calls. Subclasses decide in finishActivity what is done with the rule.
 */
public abstract class AntispamRuleEditorBase extends Activity
{
	/**
	 * Request code of the contact picker, see PickContactListener.
	 */
	static final int PICK_CONTACT = 2989;

	EditText myEditTextName;
	EditText myEditTextPhone;
	View myPhoneInputLayout;
	LinearLayout mySelectedPhonesLayout;
	RightSpinnerMulti myPhoneSelector;
	RightSpinner myRuleSMS, myRuleMMS, myRuleInCall, myRuleOutCall;
	Button myPositiveButton;

	Context myContext;
	/**
	 * Contact picked from the phone book, null for a typed name and number.
	 */
	Contact myContact;
	/**
	 * Every phone of the contact as (selected, (phone key, number)).
	 */
	List<Pair<Boolean, Pair<Integer, String>>> myAllPhones = new ArrayList<Pair<Boolean, Pair<Integer, String>>>();
	boolean myHasBeenAddedFromContacts = false;

	/**
	 * Matches contacts from the phone book, which are edited through the phone selector.
	 */
	Condition2 mySwitchRule;
	VisibilityHandler myGuiSwitcher;
	AntispamRulesListManager myCollHolder;
	UniqueItemList myCollOperations;

	/**
	 * Validates the input and stores the rule.
	 */
	protected abstract void finishActivity();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_ruleeditor_layout);
			myContext = this;

			myCollHolder = AntispamRulesListManager.getInstance(this);
			myCollOperations = new UniqueItemList(myCollHolder.getSelectedItems(), this);
			myGuiSwitcher = new ViewVisibilityHandler();
			mySwitchRule = new ContactLookupKeyFilter(this);

			myEditTextName = (EditText) findViewById(R.id.editTextRuleName);
			myEditTextPhone = (EditText) findViewById(R.id.editTextRulePhone);
			myPhoneInputLayout = findViewById(R.id.layoutRulePhoneInput);
			mySelectedPhonesLayout = (LinearLayout) findViewById(R.id.layoutRuleSelectedPhones);
			myPhoneSelector = (RightSpinnerMulti) findViewById(R.id.spinnerRulePhones);
			myRuleSMS = (RightSpinner) findViewById(R.id.spinnerRuleSMS);
			myRuleMMS = (RightSpinner) findViewById(R.id.spinnerRuleMMS);
			myRuleInCall = (RightSpinner) findViewById(R.id.spinnerRuleInCall);
			myRuleOutCall = (RightSpinner) findViewById(R.id.spinnerRuleOutCall);
			myPositiveButton = (Button) findViewById(R.id.buttonPositive);

			myEditTextName.addTextChangedListener(new PhoneInputWatcher(this));
			findViewById(R.id.buttonPickContact).setOnClickListener(new PickContactListener(this));
			myPhoneSelector.SetOnInitBeforeStartListener(new AntispamRuleEditorDataListener(this));
			myPhoneSelector.setOnMultipleSelectionChanged(new AntispamRuleEditorSelectionListener(this));
			myRuleSMS.setListener(new AntispamSpinnerItemClickListener(this, this, myRuleSMS));
			myRuleMMS.setListener(new AntispamSpinnerItemClickListener(this, this, myRuleMMS));
			myRuleInCall.setListener(new AntispamSpinnerItemClickListener(this, this, myRuleInCall));
			myRuleOutCall.setListener(new AntispamSpinnerItemClickListener(this, this, myRuleOutCall));
			myPositiveButton.setOnClickListener(new RuleEditorCloseListener(this));
			findViewById(R.id.buttonNegative).setOnClickListener(new AntispamRuleEditorCloseListener(this));
		}
		catch (Exception e)
		{
			Log.e("Ems", "-AntispamRuleEditorBase onCreate catch");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null)
		{
			return;
		}
		Contact contact = Contact.createFrom(this, data.getData());
		if (contact == null)
		{
			return;
		}
		myHasBeenAddedFromContacts = false;
		myContact = contact;
		myEditTextName.setText(contact.getDisplayName(this));

		// all phones of a picked contact are selected at first
		compatibilityConverter((ArrayList<Pair<Integer, String>>) contact.getPhonesData(this), true);
		myPhoneSelector.setData(compatibilityConverter(myAllPhones));
		myPhoneSelector.setAllItemsAsSelected();
		myHasBeenAddedFromContacts = myGuiSwitcher.swapViews(mySwitchRule, myContact, myPhoneInputLayout, myPhoneSelector);
		if (myHasBeenAddedFromContacts)
		{
			showSelectedPhones(myPhoneSelector.getSelectedItems());
		}
	}

	/**
	 * @return the numbers of the rule: (80, "") for all numbers of a contact, the selected phones
	 *         of a contact, or (-120, number) for a typed number
	 */
	List<Pair<Integer, String>> getRecipientPhone()
	{
		List<Pair<Integer, String>> phones = new ArrayList<Pair<Integer, String>>();
		if (myContact != null && myHasBeenAddedFromContacts)
		{
			List selected = myPhoneSelector.getSelectedItems();
			if (isUseAllSelected(selected))
			{
				phones.add(new Pair<Integer, String>(Integer.valueOf(80), ""));
			}
			else
			{
				phones.addAll(selected);
			}
		}
		else
		{
			String phone = myEditTextPhone.getText().toString().trim();
			if (phone.length() > 0)
			{
				phones.add(new Pair<Integer, String>(Integer.valueOf(-120), phone));
			}
		}
		return phones;
	}

	/**
	 * @return true when every phone of the contact is selected
	 */
	boolean isUseAllSelected(List selectedPhones)
	{
		return selectedPhones != null && !myAllPhones.isEmpty() && selectedPhones.size() == myAllPhones.size();
	}

	/**
	 * @return the allow flags as the four spinners show them
	 */
	AntispamRulesListBase collectRules()
	{
		AntispamRulesListBase rules = new AntispamRulesListData();
		rules.bAllowSms = myRuleSMS.getSelectedItemPosition() != 0;
		rules.bAllowMms = myRuleMMS.getSelectedItemPosition() != 0;
		rules.bAllowInCall = myRuleInCall.getSelectedItemPosition() != 0;
		rules.bAllowOutCall = myRuleOutCall.getSelectedItemPosition() != 0;
		return rules;
	}

	/**
	 * @return spinner position of the flag: 0 is Block, 1 is Allow
	 */
	int isAllowed(boolean allowed)
	{
		return allowed ? 1 : 0;
	}

	/**
	 * Replaces myAllPhones by the given phones, all marked as given.
	 */
	void compatibilityConverter(ArrayList<Pair<Integer, String>> phones, boolean selected)
	{
		myAllPhones.clear();
		for (Pair<Integer, String> phone : phones)
		{
			myAllPhones.add(new Pair<Boolean, Pair<Integer, String>>(Boolean.valueOf(selected), phone));
		}
	}

	/**
	 * @return the (phone key, number) pairs shown by the phone selector
	 */
	List compatibilityConverter(List allPhones)
	{
		List data = new ArrayList();
		for (Object phone : allPhones)
		{
			data.add(((Pair) phone).second);
		}
		return data;
	}

	/**
	 * @return positions of the selected phones
	 */
	List filterPhones(List allPhones)
	{
		List selected = new ArrayList();
		for (int i = 0; i < allPhones.size(); i++)
		{
			if (Boolean.TRUE.equals(((Pair) allPhones.get(i)).first))
			{
				selected.add(Integer.valueOf(i));
			}
		}
		return selected;
	}

	/**
	 * @return the number of a rule entry: typed (-120) or a phone key of the contact
	 */
	String getPhoneInString(Pair<Integer, String> phone)
	{
		if (phone.first == -120 || myContact == null)
		{
			return phone.second;
		}
		return myContact.getPhone(this, phone.first);
	}

	void addTextToSelectedPhonesLayout(String text)
	{
		TextView textView = new TextView(this);
		textView.setText(text);
		mySelectedPhonesLayout.addView(textView);
		mySelectedPhonesLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Lists the selected phones under the phone selector.
	 */
	void showSelectedPhones(List selectedPhones)
	{
		mySelectedPhonesLayout.removeAllViews();
		if (isUseAllSelected(selectedPhones))
		{
			addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
		}
		else
		{
			for (Object phone : selectedPhones)
			{
				addTextToSelectedPhonesLayout((String) ((Pair) phone).second);
			}
		}
	}

	/**
	 * Shows an error dialog; its button enables the save button again.
	 */
	void showErrorDialog(int title, int message)
	{
		try
		{
			new AlertDialog.Builder(this).setTitle(title).setMessage(message)
					.setPositiveButton(R.string.Button_Ok, new AntispamRuleEditorDialogClickListener(this)).show();
		}
		catch (Exception e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
			enablePositiveButton();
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
}

/*
 * Edits an existing antispam rule in the shared rule editor. When the intent action is
 * ANTISPAM_EDIT_RULE, onStart loads the rule at the given index from myCollHolder. It fills the
 * name, phone selector, per-event selections and input mode, then replaces the intent with
 * ONGOING_EDIT_ACTION so later starts leave the user's edits alone. finishActivity validates like
 * the add screen but also requires a name. It then builds a new rule and swaps it for the old one
 * through replaceUnique.
 */
package com.quanorix.emswbe.antispam;

import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class AntispamRuleEditActivity extends AntispamRuleEditorBase {
	AntispamRule myRule = null;
	/**
	 * Once this action replaces the intent, editMode is false on later onStart calls, so the form
	 * is not reloaded.
	 */
	final String ONGOING_EDIT_ACTION = "AntispamRuleEditActivity_OngoingEdit";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In each of the four rule selectors, the option at index 1 is drawn in dark green.
        myRuleSMS.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
        myRuleMMS.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
        myRuleInCall.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
        myRuleOutCall.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Intent i = getIntent();
		
		// Any other action, including ONGOING_EDIT_ACTION, skips all loading.
		boolean editMode = "ANTISPAM_EDIT_RULE".equals(i.getAction());
		
		try{
		   if (editMode) // start of edit request.
		   {
			   // getting or contact and rule
			   int idx = i.getIntExtra("ANTISPAM_RULE_INDEX", -1);
			   // Only an index within the selected items sets myRule and myContact.
			   if (idx >= 0 && idx < myCollHolder.getSelectedItems().size()) {
 			     myRule = (AntispamRule) myCollHolder.getSelectedItems().get(idx);
			     myContact = myRule.getContact();
			   }
			   
			   
			   // init input data
			   myEditTextName.setText(myRule.getDisplayName(this));

			   // When myAllPhones is null, only the name field is filled.
			   if (myAllPhones != null) {
				   myAllPhones.clear();
				   compatibilityConverter((ArrayList<Pair<Integer, String>>) myRule.getContact().getPhonesData(this), false);
				   myPhoneSelector.setData(compatibilityConverter(myAllPhones));

				   // A first selected item keyed 80 means "use all", so every phone is marked
				   // selected.
				   if (myRule.getSelectedItems().get(0).first == 80) // is Use all?
				   {
					   compatibilityConverter((ArrayList<Pair<Integer, String>>) myRule.getContact().getPhonesData(this), true);
					   myPhoneSelector.setAllItemsAsSelected();
				   } else {
					   compatibilityConverter((ArrayList<Pair<Integer, String>>) myRule.getContact().getPhonesData(this), false);
					   int u;
					   // Each phone whose number text equals the text of any stored selection is
					   // marked selected; the rest keep their current mark.
					   for (u = 0; u < myAllPhones.size(); u++) {
						   for (Pair<Integer, String> p : myRule.getSelectedItems()) {
							   if (myAllPhones.get(u).second.second.equals(getPhoneInString(p)))
								   myAllPhones.get(u).first = true;
						   }
					   }

					   myPhoneSelector.setSelectedItems(filterPhones(myAllPhones));
				   }
				   // The phone input shows the first phone's number, which requires a non-empty
				   // list.
				   myEditTextPhone.setText(myAllPhones.get(0).second.second);

				   // Each stored allow flag is mapped to a selector position through isAllowed.
				   myRuleInCall.setSelection(isAllowed(myRule.isAllowInCall()));
				   myRuleOutCall.setSelection(isAllowed(myRule.isAllowOutCall()));
				   myRuleSMS.setSelection(isAllowed(myRule.isAllowSms()));
				   myRuleMMS.setSelection(isAllowed(myRule.isAllowMms()));


				   // switch to the right mode (user entered number or phone from contact book)
				   myHasBeenAddedFromContacts = myGuiSwitcher.swapViews(mySwitchRule, myRule.getContact(), myPhoneInputLayout, myPhoneSelector);
				   // Only rules shown in contact mode list their selected numbers.
				   if (myHasBeenAddedFromContacts)
					   fillSelectedPhonesLayout(myRule.getSelectedItems());
				   
				   // switch edit rule "ON-GOING" mode, in this mode is no editing of activity possible.
				   setIntent(new Intent(ONGOING_EDIT_ACTION));
			   }
		   }
		}
		catch (Exception e) {
			if (LogFile.loggingEnabled)
				e.printStackTrace();
		}
	}
	

	/**
	 * A first item keyed 80 shows a single "use all" text, a first item keyed -120 shows just its
	 * raw number, and anything else lists every entry through getPhoneInString; an empty list adds
	 * nothing.
	 */
	private void fillSelectedPhonesLayout(List<Pair<Integer, String>> allSelectedPhones) {
		  if (allSelectedPhones.size() == 0)
			  return;

		  if (allSelectedPhones.get(0).first == 80) 
			  addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
		  else if (allSelectedPhones.get(0).first == -120)
			  addTextToSelectedPhonesLayout(allSelectedPhones.get(0).second);
		  else
		  {
			 for (int i = 0; i < allSelectedPhones.size(); i++)
			   addTextToSelectedPhonesLayout(getPhoneInString(allSelectedPhones.get(i)));
		  }
	}
	
	
	@Override
	protected void finishActivity() {
		String name = myEditTextName.getText().toString().trim();
		List<Pair<Integer,String>> allPhones = getRecipientPhone();
		
		// Unlike the add screen, a blank name is rejected here instead of falling back to the
		// number.
		if (Tools.isBlank(name)) {
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text);
			return;
		}
		
		if (!allPhones.isEmpty()) {
			for (Pair<Integer,String> p:allPhones)
		    {
				if (80 != p.first)
				{
					if (Tools.isBlank(p.second))
					{
						showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
						return;
					}
					else
					{
						if (((Integer) p.first == -120) && !Tools.isDialableNumber(p.second))
						{
							showErrorDialog(R.string.Antitheft_WrongInputDialog_Title, R.string.WrongTelNum_Text);
							return;
						}
					}
				}
		    }
		}
		else
		{
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
			return;
		}
		
		AntispamRule rule;
		// Without a contact, a new one is created from the typed name and the first number.
		if (myContact == null) // user entered number, new contact doesnt exist yet
			rule = new AntispamRule(Contact.createFrom(name, new String[]{allPhones.get(0).second}, null, null), allPhones.get(0).second, collectRules());
		else {
			// Only a contact with a lookup key keeps its phone selection; without one it is
			// rebuilt from the typed name and number.
			if (myContact.getLookUpKey() != null) // is this contact from AB?
			{
				ArrayList<Pair<Integer,String>> selectedPhones = (ArrayList<Pair<Integer,String>>) myPhoneSelector.getSelectedItems();
			    rule = isUseAllSelected(selectedPhones) ? new AntispamRule(myContact, collectRules()) :
			     										  new AntispamRule(myContact, selectedPhones, collectRules());
		   } 
			else //user entered number
			  rule = new AntispamRule(Contact.createFrom(name, new String[]{allPhones.get(0).second}, null, null), allPhones.get(0).second, collectRules());
		}
		
		// edit 1 contact
		if (myCollOperations.replaceUnique(myRule, rule)){
			// On success the list is marked changed and the screen closes; if replaceUnique fails,
			// the duplicate dialog keeps the editor open.
			AntispamRulesListActivity.ChangesWereMade = true;
			finish();
		}
		else
			showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
	}
}

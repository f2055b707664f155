/*
 * Adds a new antispam rule from the shared rule editor. finishActivity first validates the phone
 * list from getRecipientPhone. It then builds the rule either from the picked contact and its
 * selected numbers or from a contact created out of the typed name and first number. After a
 * successful unique add it marks the rules list as changed, requests the security status and
 * closes. Missing or invalid input and duplicate rules each show a dialog and keep the editor
 * open.
 */
package com.quanorix.emswbe.antispam;

import android.os.Bundle;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class AntispamRuleAddActivity extends AntispamRuleEditorBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void finishActivity() {
		String name = myEditTextName.getText().toString().trim();
		List<Pair<Integer,String>> allPhones = getRecipientPhone();
		String displayName = name;
		
		// A blank name falls back to the first number, e.g. name "" with phones [(-120, "12345")]
		// gives display name "12345".
		if (Tools.isBlank(name) && !allPhones.isEmpty())
			displayName = allPhones.get(0).second;
		
		if (!allPhones.isEmpty()) {
			for (Pair<Integer,String> p:allPhones)
		    {
				// Entries keyed 80 skip the checks; every other entry needs a non-blank number,
				// and entries keyed -120 must also be dialable.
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
		else {
			// An empty phone list is rejected with the same missing-number dialog.
			showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text);
			return;
		}
		
		if (null != myContact)
		{
			// The changed flag, status request and finish happen only when the rule was stored.
			if (handlePhoneContact()){
				AntispamRulesListActivity.ChangesWereMade = true;
	    		// The security status is requested after the rule is stored; the returned value is
	    		// not used here.
	    		SecurityStatusChecker ssc = SecurityStatusChecker.getInstance((EmsApplication)getApplication());
	    		ssc.getSecurityStatus();
				finish();
			}
		}
		else
		{
			// allPhones is known to be non-empty here, because the empty case returned above.
			if (handleUserEnteredContact(displayName, allPhones.get(0).second)){
				AntispamRulesListActivity.ChangesWereMade = true;
	    		SecurityStatusChecker ssc = SecurityStatusChecker.getInstance((EmsApplication)getApplication());
	    		ssc.getSecurityStatus();
				finish();
			}
		}
	}
	
	private boolean handlePhoneContact() {
		// The cast requires the selector to return an ArrayList.
		ArrayList<Pair<Integer,String>> selectedItems = (ArrayList<Pair<Integer,String>>) myPhoneSelector.getSelectedItems();
		try {
			// With "use all" selected, the rule covers the whole contact; otherwise it covers only
			// the selected numbers.
			AntispamRule rule = isUseAllSelected(selectedItems) ? new AntispamRule(myContact, collectRules()) :
															  new AntispamRule(myContact, selectedItems, collectRules());

			// addUnique returning false means an equal rule already exists, so the duplicate
			// dialog is shown and false is returned.
			if (!myCollOperations.addUnique(rule))
			{
				showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
			}
			else
				return true;
		}
		catch (Exception e) {
			// The stack trace is printed only when logging is enabled; the error dialog is always
			// shown.
			if (LogFile.loggingEnabled)
				e.printStackTrace();

			showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title,
					R.string.Antitheft_AddRecipientDialogError_Text);
		}

		return false;
	}

	/**
	 * An exception here shows an error dialog and returns false, so the editor stays open.
	 */
	private boolean handleUserEnteredContact(String displayName, String phoneNumber) {
		try {
		  // The contact is built from the display name and the single typed number, with the other
		  // two arguments null.
		  Contact con = Contact.createFrom(displayName, new String[]{phoneNumber}, null, null);
		  if (!myCollOperations.addUnique(new AntispamRule(con, phoneNumber, collectRules())))
		  {
			  showErrorDialog(R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
			  return false;
		  }
		}
		catch (Exception e) {
			if (LogFile.loggingEnabled)
				e.printStackTrace();

			showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title,
					R.string.Antitheft_AddRecipientDialogError_Text);
			return false;
	    }
		
		return true;
	}
}

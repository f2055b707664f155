/*
 * Pairs one contact and four allow flags (incoming calls, outgoing calls, SMS, MMS), held in an
 * AntispamRulesListData, with a list of selected phone entries that getPhoneNumbers turns into
 * numbers. The first entry's Integer sets the mode for the whole list: 80 means every phone of the
 * contact, -120 means each entry's string is the number itself, and any other value is handed to
 * the contact's getPhone. Two rules compare equal when they share any number.
 */
package com.quanorix.emswbe.antispam;

import android.content.Context;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.ContextComparable;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.ShallowCopyable;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Antispam rule: a contact, its selected phone numbers and what is allowed for them.
 */
public class AntispamRule implements ShallowCopyable, ContextComparable
{
    /**
     * Each rule owns its own data object; the allow setters and getters read and write only this
     * instance.
     */
    AntispamRulesListBase rules = new AntispamRulesListData();
    List selectedItems;
    
    public AntispamRule() {
    }
    
    /**
     * Copies the contact shallowly and the four flags, and selects all of the contact's phones
     * through the single 80 entry.
     */
    public AntispamRule(AntispamRulesListBase newAntispamCopy) {
        rules.myContact = newAntispamCopy.myContact.shallowCopy();
        rules.bAllowInCall = newAntispamCopy.bAllowInCall;
        rules.bAllowMms = newAntispamCopy.bAllowMms;
        rules.bAllowOutCall = newAntispamCopy.bAllowOutCall;
        rules.bAllowSms = newAntispamCopy.bAllowSms;
        selectedItems = new ArrayList();
        selectedItems.add(new Pair(Integer.valueOf(80), ""));
    }
    
    public AntispamRule(Contact contact, AntispamRulesListBase antispamNew) {
        rules.myContact = contact;
        this.setAllowInCall(antispamNew.bAllowInCall);
        this.setAllowOutCall(antispamNew.bAllowOutCall);
        this.setAllowMms(antispamNew.bAllowMms);
        this.setAllowSms(antispamNew.bAllowSms);
        selectedItems = new ArrayList();
        selectedItems.add(new Pair(Integer.valueOf(80), ""));
    }
    
    public AntispamRule(Contact contact, String phoneNumber, AntispamRulesListBase antispamNew) {
        rules.myContact = contact;
        this.setAllowInCall(antispamNew.bAllowInCall);
        this.setAllowOutCall(antispamNew.bAllowOutCall);
        this.setAllowMms(antispamNew.bAllowMms);
        this.setAllowSms(antispamNew.bAllowSms);
        selectedItems = new ArrayList();
        // A single explicit number, stored as the only -120 entry.
        selectedItems.add(new Pair(Integer.valueOf(-120), phoneNumber));
    }
    
    /**
     * Java picks this overload over the List one for any argument whose static type is ArrayList,
     * so the list is kept as given, not copied or converted, and must already hold Pairs.
     */
    public AntispamRule(Contact contact, ArrayList phones, AntispamRulesListBase antispamNew) {
        rules.myContact = contact;
        selectedItems = phones;
        this.setAllowInCall(antispamNew.bAllowInCall);
        this.setAllowOutCall(antispamNew.bAllowOutCall);
        this.setAllowMms(antispamNew.bAllowMms);
        this.setAllowSms(antispamNew.bAllowSms);
    }    
    
    /**
     * Each string becomes a -120 entry, and getPhoneNumbers returns all of them.
     */
    public AntispamRule( Contact contact, List phones, AntispamRulesListBase antispamNew)
    {
        rules.myContact = contact;
        this.setAllowInCall(antispamNew.bAllowInCall);
        this.setAllowOutCall(antispamNew.bAllowOutCall);
        this.setAllowMms(antispamNew.bAllowMms);
        this.setAllowSms(antispamNew.bAllowSms);

        selectedItems = new ArrayList();
        Iterator phone = phones.iterator();
        while (phone.hasNext())
        {
        	selectedItems.add(new Pair(Integer.valueOf(-120), (String) phone.next()));
        }
        
    }   
    
    public int compareRecipients(AntispamRule inRecipientRuleToCompare, Context context)
    {
        // Both sides are fully expanded, so an 80 rule is compared on the contact's real numbers
        // rather than on the localized label.
        List phoneNumbersOfCurrentInstance = this.getPhoneNumbers(context, true);
        List phoneNumbersforCompared = inRecipientRuleToCompare.getPhoneNumbers(context, true);
        
        // Returns only 0 or -1, never a positive value: any shared number makes the two rules
        // equal, no shared number puts this rule first.
        return Tools.hasMatchingPhoneNumber(phoneNumbersOfCurrentInstance, phoneNumbersforCompared)?0:-1;
    }
    
    public Contact getContact()
    {
        return rules.myContact;
    }
    
    public CharSequence getDisplayName(Context context)
    {
        return rules.myContact.getDisplayName(context);
    }
    
    public List getPhoneNumbers(Context context, boolean inExpandAllyPhone) {
    	
    	Pair _item;
        List returnList = new ArrayList();
        
        Iterator phoneIterator;
        
        // An empty selection yields an empty list in either mode.
        if (selectedItems.size() == 0)
            return returnList;
        
        // 80: all phones of the contact, -120: a single phone number given directly
        if( ((Integer)((Pair)selectedItems.get(0)).first).intValue() == 80)
		{
            // When not expanding, the whole contact is shown as one localized label instead of its
            // numbers.
            if (inExpandAllyPhone) returnList.addAll( rules.myContact.getPhones(context) );
             else returnList.add( context.getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers) );
		}
		else
		{
		    if( ((Integer)((Pair)selectedItems.get(0)).first).intValue() == -120)
			{
		        // Every entry's number is returned.
		        phoneIterator = selectedItems.iterator();
		        while ( phoneIterator.hasNext() )
		        {
		            returnList.add(((Pair) phoneIterator.next()).second);
		        }
			}
			else{	    
			    phoneIterator = selectedItems.iterator();
				while ( phoneIterator.hasNext() )
				{	    	
					_item = (Pair) phoneIterator.next();
					// For example a list [(2,"")] yields one number, whatever the contact's
					// getPhone returns for 2.
					returnList.add( rules.myContact.getPhone(context, ((Integer)_item.first).intValue()) );
				}
			}
		}
        
        return returnList;
    }
    
    public void setAllowInCall(boolean inAllow)
    {
    	rules.bAllowInCall = inAllow;
    }    
    
    public List<Pair<Integer,String>> getSelectedItems() {
		// Returns the live list, so changes through it alter this rule.
		return selectedItems;
	}   
    
    public void setAllowOutCall(boolean inAllow)
    {
    	rules.bAllowOutCall = inAllow;
    }    
    
    public AntispamRule duplicate() {
        // The third argument is read only for its flags, so the copy gets its own data object with
        // the same four flags.
        AntispamRule duplicate = new AntispamRule(
                rules.myContact.shallowCopy(),
                Tools.copyList( selectedItems ),
                rules
        );
        return duplicate;
    }
    
    public void setAllowSms(boolean inAllow)
    {
    	rules.bAllowSms = inAllow;
    }    

	@Override
	public int compareTo(Object another,Context context) {		
		return compareRecipients( (AntispamRule)another, context );
	}
	
	public void setAllowMms(boolean inAllow)
    {
    	rules.bAllowMms = inAllow;
    }    
	
	public boolean isAllowInCall(){
		return rules.bAllowInCall;
	}
	
	public boolean isAllowOutCall(){
		return rules.bAllowOutCall;
	}
	
	public boolean isAllowSms(){
		return rules.bAllowSms;
	}
	
	public boolean isAllowMms(){
		return rules.bAllowMms;
	}    
	
	@Override
    public Object shallowCopy() {
        return duplicate();
    }
}

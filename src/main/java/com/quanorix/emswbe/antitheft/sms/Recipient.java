/*
 * Pairs a Contact with a list of Pair entries. The key of the first entry picks the mode: 80 uses
 * all the contact's phones, -120 uses a number typed in the entry value, and any other key is
 * taken as a contact phone index. getNumbers resolves the entries to numbers. compareTo reports a
 * match when two recipients share a number. copy duplicates the entry list.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.ShallowCopyable;
import com.quanorix.emswbe.library.ContextComparable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Recipient implements ShallowCopyable, ContextComparable {
    private final Contact contact;
    private final List phoneEntries;


    public Recipient(Contact c) {
        super();

        contact = c;
        phoneEntries = new ArrayList();
        // Marks the whole contact: key 80 with an empty value.
        phoneEntries.add(new Pair(Integer.valueOf(80), ""));
    }

    public Recipient(Contact c, String phoneNumber) {
        super();

        contact = c;
        phoneEntries = new ArrayList();
        // A single typed number, stored under key -120.
        phoneEntries.add(new Pair(Integer.valueOf(-120), phoneNumber));
    }

    /**
     * Keeps the given list itself, so later changes to it show up here.
     */
    public Recipient(Contact c, ArrayList entries) {
        super();

        contact = c;
        phoneEntries = entries;
    }

    /**
     * Wraps each string as a -120 pair. getNumbers returns only the first pair's number for this
     * mode.
     */
    public Recipient(Contact c, List entries, int allphones) {
        super();

        contact = c;
        phoneEntries = new ArrayList();
        Iterator iterator;
        iterator = entries.iterator();
        while (iterator.hasNext()) {
            String phoneNumber = (String)iterator.next();
            phoneEntries.add(new Pair(Integer.valueOf(-120), phoneNumber));
        }
    }

    /**
     * Creates new Pair objects, but their first and second values are shared with the source.
     */
    private ArrayList copyEntries(List entries) {
        ArrayList arraylist;
        arraylist = new ArrayList();
        Iterator iterator;
        iterator = entries.iterator();

        while (iterator.hasNext()) {
            Pair pair;
            pair = (Pair)iterator.next();
            arraylist.add(new Pair(pair.first, pair.second));
        }
        return (ArrayList) arraylist;
    }

    //compare by phone(s) not null nor empty
    public int compareByPhones(Recipient compared, Context context) {
        boolean result = com.quanorix.emswbe.library.Tools.hasMatchingPhoneNumber(getNumbers(context, true), compared.getNumbers(context, true));
        return result ? 0 : -1;
    }

    public Contact getContact() {
        return contact;
    }

    public String getDisplayName(Context context) {
        return contact.getDisplayName(context);
    }

    //gets phone number for each entry
    public List getNumbers(Context context, boolean realPhones) {
        List result = new ArrayList();
        // An empty entry list yields an empty result.
        if(phoneEntries.size() == 0)
            return result;

        // Only the first entry decides the mode.
        if(((Integer) ((Pair)phoneEntries.get(0)).first).intValue() == 80){ // it's a whole contact
            // realPhones false gives a single display text in place of the actual numbers.
            if(realPhones){
                result.addAll(contact.getPhones(context));
            }
            else{
                String allPhonesMsg = context.getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers);
                result.add(allPhonesMsg);
            }
        }
        else if(((Integer) ((Pair)phoneEntries.get(0)).first).intValue() == -120){ // it's a free-entered number
            result.add(((Pair)phoneEntries.get(0)).second);
        }
        else{ //it's a preset Contact phone number
            Iterator iterator = phoneEntries.iterator();
            while(iterator.hasNext()) {//for each key from List get Contact phone
                Pair pair = (Pair)iterator.next();
                // Each key is passed to contact.getPhone.
                result.add(contact.getPhone(context, ((Integer) pair.first).intValue()));
            }
        }
        return result;
    }
    /**
     * Returns the live list, not a copy.
     */
    public List getEntries(){
        return phoneEntries;
    }

    public Recipient copy() {
        return new Recipient(contact.shallowCopy(), copyEntries(phoneEntries));
    }

    @Override
    public int compareTo(Object compared, Context context) {
        return compareByPhones((Recipient)compared, context);
    }

    @Override
    public Object shallowCopy() {
        return copy();
    }
}

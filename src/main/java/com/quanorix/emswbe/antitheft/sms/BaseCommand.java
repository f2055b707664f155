package com.quanorix.emswbe.antitheft.sms;

import java.io.Serializable;

/**
 * Serialized recipient record of the old recipients file: the contact id, or the name and phone
 * numbers typed by the user.
 */
public abstract class BaseCommand implements Serializable {
    private String contactId;
    private String name;
    private String[] phoneNumbers;

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }
}

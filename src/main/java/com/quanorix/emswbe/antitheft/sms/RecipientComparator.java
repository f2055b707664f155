/*
 * Orders Recipients by display name, using the store's context and case-sensitive
 * String.compareTo.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;

import java.util.Comparator;

class RecipientComparator implements Comparator {
    final RecipientStore repository;

    RecipientComparator(RecipientStore recipientStore) {
        super();
        repository = recipientStore;
    }
    
    public int compareRecipients(Recipient recipient, Recipient recipient1) {
        Context ctx;
        ctx = repository.context;
        return recipient.getDisplayName(ctx).compareTo(recipient1.getDisplayName(ctx));
    }
    
    @Override
    public int compare(Object object, Object object1) {
        return compareRecipients((Recipient)object, (Recipient)object1);
    }
}

/*
 * Orders AntispamRule objects by display name, resolved with the owner's context2, using
 * String.compareTo, so the order is case-sensitive by character code.
 */
package com.quanorix.emswbe.antispam;

import java.util.Comparator;

class AntispamRulesComparator implements Comparator{
    final AntispamRulesListManager owner;
    AntispamRulesComparator(AntispamRulesListManager inOwner) 
    {
       owner = inOwner;
    }   
    public int compareByName( AntispamRule aRecipientRuleToCompare, AntispamRule bRecipientRuleToCompare ){
        // The cast requires each display name to be a String.
        return ( (String) aRecipientRuleToCompare.getDisplayName(owner.context2) ).compareTo( (String) bRecipientRuleToCompare.getDisplayName(owner.context2) );
        
    }
    
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName( (AntispamRule)o1, (AntispamRule)o2 );
	}
}

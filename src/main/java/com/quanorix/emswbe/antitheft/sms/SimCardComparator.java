/*
 * Orders SimCardRecords by getImei with String.compareTo; a null imei becomes "" and so sorts
 * first.
 */
package com.quanorix.emswbe.antitheft.sms;

import java.util.Comparator;

class SimCardComparator implements Comparator {
    final SimCardManager manager;
    
    SimCardComparator(SimCardManager simCardManager) {
        super();
        manager = simCardManager;
    }
    
    public int compareSimCards(SimCardRecord simCardRecord, SimCardRecord simCardRecord1) {
        return simCardRecord.getImei().compareTo(simCardRecord1.getImei());
    }
    
    @Override
    public int compare(Object object, Object object1) {
        return compareSimCards((SimCardRecord)object, (SimCardRecord)object1);
    }
}

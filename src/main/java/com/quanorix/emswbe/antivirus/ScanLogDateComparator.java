/*
 * Comparator that orders LogItem entries by their Date, newest first.
 */
package com.quanorix.emswbe.antivirus;

import java.util.Comparator;

class ScanLogDateComparator implements Comparator {

    final ScanLogsActivity activity;

    ScanLogDateComparator(ScanLogsActivity activity) {
        this.activity = activity;
    }

    /**
     * Orders entries newest first. Equal dates return 0.
     */
    public int compare(Object o1, Object o2) {
        LogItem g1 = (LogItem) o1;
        LogItem g2 = (LogItem) o2;
        // Only the sign of the millisecond difference is returned, so large gaps cannot overflow
        // an int result. A null date throws NullPointerException.
        long result = g2.date.getTime() - g1.date.getTime();
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}

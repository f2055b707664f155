/*
 * Comparator that sorts QuarantineItem objects by their numeric date field, newest first.
 */
package com.quanorix.emswbe.antivirus;

import java.util.Comparator;

class QuarantineDateComparator implements Comparator {

    final QuarantineActivity activity;

    QuarantineDateComparator(QuarantineActivity activity) {
        this.activity = activity;
    }

    /**
     * Orders items newest first by date value. Ties return 0.
     */
    public int compare(Object o1, Object o2) {
        QuarantineItem g1 = (QuarantineItem) o1;
        QuarantineItem g2 = (QuarantineItem) o2;
        // Only the sign of the long difference is returned, so it is never narrowed to int. For
        // example, dates 100 and 300 give 200, so the item dated 300 sorts first.
        long result = g2.date - g1.date;
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}

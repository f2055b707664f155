/*
 * Sorts log entries newest first by parsing each entry's date string as a long.
 */
package com.quanorix.emswbe.antispam;

import java.util.Comparator;

class LogDateComparator implements Comparator<AntispamLogEntry> {
    final AntispamLogsActivity logsActivity;
    LogDateComparator(final AntispamLogsActivity logsActivity) {
		super();
		this.logsActivity = logsActivity;
	}
public int compareByDate(AntispamLogEntry o1, AntispamLogEntry o2) {
        Long l1 = Long.parseLong(o1.getDate());
        Long l2 = Long.parseLong(o2.getDate());
        // The operands are swapped so larger values come first: dates "200" and "100" give a
        // positive result, placing 200 ahead. A non-numeric date throws NumberFormatException.
        return l2.compareTo(l1);
    }
	@Override
	public int compare(AntispamLogEntry object1, AntispamLogEntry object2) {
		return compareByDate(object1, object2);
	}
}

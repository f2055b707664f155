/*
 * Holds a scan log entry's name and date, which ScanLogDateComparator sorts newest first.
 */
package com.quanorix.emswbe.antivirus;

import java.util.Date;

public class LogItem {
    public String name;
    public Date date;

    public LogItem(String name, Date date) {
        this.name = name;
        this.date = date;
    }

}

/*
 * Pairs a display name with a date, as LogAuditProvider builds one for each stored audit session.
 */
package com.quanorix.emswbe.securityaudit.audit;

import java.util.Date;

public class LogEntry {
  public String name;
  public Date date;
  public LogEntry(String name, Date date) {
    this.name = name;
    this.date = date;
  }
}

package com.quanorix.emswbe.library;

/**
 * AuditLogCodes
 * 
 * Battery section values of the audit log.
 */
public class AuditLogCodes {

  // Section id
  public static final int SECURITY_AUDIT = 1;

  // Monitor
  public static final int BATTERY_MONITOR = AuditConstants.MONITOR_ACTIVE;

  // Outcomes
  public static final int BATTERY_OK = AuditConstants.OUTCOME_OK;
  public static final int BATTERY_LOW = AuditConstants.OUTCOME_WARNING;
  public static final int BATTERY_UNKNOWN = 3;

  // Fix outcome
  public static final int BATTERY_FIX_OUTCOME = AuditConstants.FIX_OUTCOME_NONE;
}

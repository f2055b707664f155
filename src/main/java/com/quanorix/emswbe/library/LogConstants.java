package com.quanorix.emswbe.library;

/**
 * LogConstants
 * 
 * USB section values of the audit log.
 */
public class LogConstants {

  // Section id
  public static final int USB_SECTION_ID = 12;

  // Monitor
  public static final int USB_MONITOR_ID = AuditConstants.MONITOR_ACTIVE;

  // States
  public static final int USB_ENABLED = AuditConstants.STATUS_ENABLED;
  public static final int USB_DISABLED = AuditConstants.STATUS_DISABLED;

  // Desired state, outcome and fix outcome
  public static final int USB_LOW_ID = USB_DISABLED;
  public static final int USB_HIGH_ID = AuditConstants.OUTCOME_OK;
  public static final int USB_EXTRA_ID = AuditConstants.FIX_OUTCOME_NONE;
}

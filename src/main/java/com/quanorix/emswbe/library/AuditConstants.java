package com.quanorix.emswbe.library;

/**
 * AuditConstants
 * 
 * Values the audit items write to the audit log and read back from it. Section ids match the
 * section switch of LogAuditProvider.
 */
public class AuditConstants {

  // Section ids
  public static final int c = 3;                      // bluetooth
  public static final int e = 5;                      // disk space
  public static final int ITEM_GSM_NETWORK = 6;
  public static final int ITEM_INSTALLED_APPS = 8;
  public static final int ITEM_GPS = 9;
  public static final int j = 10;                     // data roaming
  public static final int ITEM_MEMORY_CARD = 11;

  // Monitor
  public static final int MONITOR_ACTIVE = 1;
  public static final int x = MONITOR_ACTIVE;

  // Current and desired states
  public static final int STATUS_ENABLED = 1;
  public static final int STATUS_DISABLED = 2;
  public static final int I = 3;                      // not available
  public static final int STATUS_MOUNTED = 4;
  public static final int STATUS_NOT_MOUNTED = 5;
  public static final int STATUS_MEMORY_CARD_DESIRED = STATUS_NOT_MOUNTED;
  public static final int G = STATUS_ENABLED;         // bluetooth on
  public static final int F = STATUS_DISABLED;        // bluetooth off
  public static final int Z = STATUS_ENABLED;         // data roaming on
  public static final int aa = STATUS_DISABLED;       // data roaming off
  public static final int ab = STATUS_DISABLED;       // data roaming desired

  // Disk space state
  public static final int N = 0;                      // not enough free space
  public static final int O = 1;                      // enough free space

  // Outcomes
  public static final int OUTCOME_OK = 0;
  public static final int OUTCOME_WARNING = 1;
  public static final int y = OUTCOME_OK;
  public static final int A = 2;                      // error

  // Fix outcomes
  public static final int FIX_OUTCOME_NONE = 0;
  public static final int E = FIX_OUTCOME_NONE;
  public static final int D = 1;                      // fixed
  public static final int C = 2;                      // not fixed
}

package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAuditOpen; utcStart is its only 64-bit field.
 */
public class LogWrappers$LogAuditHeader {

  public int auditDemand;
  public int recOffset;
  public int size;
  public int taskId;
  public int userNameOffset;
  public int userNameSize;
  public long utcStart;

  final LogWrappers outer;

  public LogWrappers$LogAuditHeader(LogWrappers logWrappers) {
    this.outer = logWrappers;
  }
}

package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAuditAddSection; it has no level field.
 */
public class LogWrappers$LogAuditSection {
  public int currentStatus;
  public int desiredStatus;
  public int fixOutcome;
  public int monitor;
  public int outcome;
  public int sectionId;
  public int size;
  final LogWrappers outer;

  public LogWrappers$LogAuditSection(LogWrappers ologWrappers) {
    this.outer = ologWrappers;
  }
}

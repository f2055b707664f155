package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAuditAddProc; all fields start at zero.
 */
public class LogWrappers$LogAuditProc {
  public int memUsage;
  public int nameOffset;
  public int nameSize;
  public int pathOffset;
  public int pathSize;
  public int size;
  final LogWrappers outer;

  public LogWrappers$LogAuditProc(LogWrappers ologWrappers) {
    this.outer = ologWrappers;
  }
}

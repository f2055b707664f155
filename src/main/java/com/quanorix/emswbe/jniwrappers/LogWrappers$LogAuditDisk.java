package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAuditAddDisk; freeSize and totalSize are 64-bit.
 */
public class LogWrappers$LogAuditDisk {
  public long freeSize;
  public long totalSize;
  public int diskNameOffset;
  public int diskNameSize;
  public int freeSpacePerc;
  public int spaceOk;
  public int size;
  final LogWrappers outer;

  public LogWrappers$LogAuditDisk(LogWrappers ologWrappers) {
    this.outer = ologWrappers;
  }
}

package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogScanOpen and LogScanClose; utcStart and utcStop are its only 64-bit
 * fields.
 */
public class LogWrappers$LogScanHeader {

  public int  deleted ;
  public int  infected ;
  public int  pathOffset;
  public int  pathSize;
  public int  quarantined ;
  public int  recOffset ;
  public int  scannerId;
  public int  size;
  public int  status  ;
  public int  taskId;
  public int  taskType ;
  public int  total ;
  public int  userNameOffset;
  public int  userNameSize;
  public long utcStart;
  public long utcStop ;
  public int  virusDbVer ;
  
  final LogWrappers outer;

  public LogWrappers$LogScanHeader(LogWrappers logWrappers) {
    this.outer = logWrappers ;
  }
}

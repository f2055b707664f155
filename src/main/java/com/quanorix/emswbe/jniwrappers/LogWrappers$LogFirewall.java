package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAddFirewall. getLogFirewall presets level to LEVEL_NORMAL_TEXT;
 * addresses and ports are plain ints starting at zero.
 */
public class LogWrappers$LogFirewall {
  public int applicationOffset;
  public int applicationSize;
  public int dstIp;
  public int dstPort;
  public int eventTextId;
  public int eventTextOffset;
  public int eventTextSize;
  public int level;
  public int protocol;
  public int ruleNameOffset;
  public int ruleNameSize;
  public int size;
  public int srcIp;
  public int srcPort;
  public int userNameOffset;
  public int userNameSize;
  final LogWrappers outer;

  public LogWrappers$LogFirewall(LogWrappers ologWrappers) {
    this.outer = ologWrappers ;
  }
}

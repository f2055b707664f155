package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAddCall; getLogCall presets level to LEVEL_NORMAL_TEXT.
 */
public class LogWrappers$LogCall {

  public int blocked;
  public int callType;
  public int duration;
  public int level;
  public int senderOffset;
  public int senderSize;
  public int size;
  final LogWrappers outer;

  public LogWrappers$LogCall(LogWrappers ologWrappers) {
    this.outer = ologWrappers;
  }
}

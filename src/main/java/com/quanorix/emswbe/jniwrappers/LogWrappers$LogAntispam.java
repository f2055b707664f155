package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAddAntispam; getLogAntispam presets level to LEVEL_NORMAL_TEXT.
 */
public class LogWrappers$LogAntispam {
  public int level;
  public int senderOffset;
  public int senderSize;
  public int spam;
  public int msgOffset;
  public int msgSize;
  public int msgType;
  public int size;

  final LogWrappers outer;

  public LogWrappers$LogAntispam(LogWrappers logWrappers) {
    this.outer = logWrappers;
  }
}

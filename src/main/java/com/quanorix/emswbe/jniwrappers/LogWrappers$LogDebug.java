package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAddDebug; level stays 0, equal to LEVEL_DEBUG_TEXT.
 */
public class LogWrappers$LogDebug {

  public int level;
  public int msgOffset;
  public int msgSize;
  public int size;
  final LogWrappers outer;

  public LogWrappers$LogDebug(LogWrappers ologWrappers) {
    this.outer = ologWrappers;
  }

}

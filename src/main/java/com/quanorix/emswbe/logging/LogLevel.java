package com.quanorix.emswbe.logging;

/**
 * Bit mask that Logger.createTag reads as the tag level of an annotated class.
 */
public @interface LogLevel {
  int value();
}

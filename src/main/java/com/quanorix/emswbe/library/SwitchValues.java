package com.quanorix.emswbe.library;

/**
 * SwitchValues
 */
public class SwitchValues {

  // On/Off switch values
  public static int FLAG_ON = 1;
  public static int FLAG_OFF = 0;

  // Set/Clear switch values
  public static int FLAG_CLEAR = 0;
  public static int FLAG_SET = 1;
}

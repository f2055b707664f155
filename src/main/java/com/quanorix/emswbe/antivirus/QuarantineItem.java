package com.quanorix.emswbe.antivirus;

/**
 * Plain data holder with public fields and no checks.
 */
public class QuarantineItem
{
  public long timestamp;
  public String fileName;
  public String filePath;
}

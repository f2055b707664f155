/*
 * Plain data holder for one quarantined item: a date, a name and a path.
 */
package com.quanorix.emswbe.antivirus;

public class QuarantineItem
{
  public long date;
  public String name;
  public String path;
}

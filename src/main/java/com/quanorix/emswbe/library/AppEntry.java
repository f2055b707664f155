package com.quanorix.emswbe.library;

/**
 * One installed application as written to the audit log: label, package file path and memory in
 * use.
 */
public class AppEntry extends BaseRecord {

  public String name;
  public String path;
  public int memory;

  public AppEntry(String name, String path, int memory) {
    this.name = name;
    this.path = path;
    this.memory = memory;
  }
}

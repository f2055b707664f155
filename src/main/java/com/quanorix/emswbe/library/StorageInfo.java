package com.quanorix.emswbe.library;

/**
 * Free and total space of one storage (RAM, internal memory or memory card), kept with the audit
 * result and written to the audit log.
 */
public class StorageInfo extends BaseRecord {

  private final String name;
  private final long free;
  private final long total;
  private final int state;

  /**
   * @param name human readable storage name
   * @param free free space in bytes
   * @param total total space in bytes
   * @param state non-zero when the free space is enough
   */
  public StorageInfo(String name, long free, long total, int state) {
    this.name = name;
    this.free = free;
    this.total = total;
    this.state = state;
  }

  public String getName() {
    return this.name;
  }

  public long getFree() {
    return this.free;
  }

  public long getTotal() {
    return this.total;
  }

  public int getState() {
    return this.state;
  }
}

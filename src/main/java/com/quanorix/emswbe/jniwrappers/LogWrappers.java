/*
 * Declares the native log API and the plain record classes it works with. A single LogWrappers
 * instance, obtained through getLogWrappers, acts as a factory for the records, and several
 * factories preset a record's level. Callers fill a record and pass it, with byte arrays and ints,
 * to the matching static native method. Read, scan and audit access each have Open and Close
 * natives.
 */
package com.quanorix.emswbe.jniwrappers;

public class LogWrappers {
  /**
   * These are the level values the factories below store in a record's level field;
   * LEVEL_DEBUG_TEXT is 0, the default of an int field, so a record whose level is never set
   * carries the debug level.
   */
  public static final int LEVEL_DEBUG_TEXT = 0;
  public static final int LEVEL_NORMAL_TEXT = 268435456;
  public static final int LEVEL_WARNING_TEXT = 1073741824;
  public static final int LEVEL_ERROR_TEXT = -2147483648;
  public static final int LEVEL_CRITICAL_ERROR_TEXT = -1073741824;
  public static final int LEVEL_SECURITY_WARNING_TEXT = -1610612736;
  /**
   * Log file ids run from 0 to 8; they are plain ints, so nothing on the Java side restricts an id
   * argument to this range.
   */
  public static final int LOG_DEBUG_FILE_ID = 0;
  public static final int LOG_THREAT_FILE_ID = 1;
  public static final int LOG_FIREWALL_FILE_ID = 2;
  public static final int LOG_EVENT_FILE_ID = 3;
  public static final int LOG_SCAN_FILE_ID = 4;
  public static final int LOG_SECURITY_AUDIT_FILE_ID = 5;
  public static final int LOG_ANTISPAM_FILE_ID = 6;
  public static final int LOG_SECURE_STORE_FILE_ID = 7;
  public static final int LOG_CALL_FILE_ID = 8;
  /**
   * Created on the first getLogWrappers call and then shared; the private constructor leaves that
   * method as the only way to get an instance.
   */
  private static LogWrappers logWrappersInstance = null;

  private LogWrappers() {
  }

  /**
   * The natives are static and need no instance; as with any JNI method, calling one before its
   * native implementation is registered throws UnsatisfiedLinkError.
   */
  public static native int LogAuditAddDisk(LogWrappers.LogAuditDisk p0, byte[] p1, int p2);

  public static native int LogAuditAddProc(LogWrappers.LogAuditProc p0, byte[] p1, byte[] p2, int p3);

  public static native int LogAuditAddSection(LogWrappers.LogAuditSection p0);

  public static native int LogAuditClose();

  public static native int LogAuditOpen(LogWrappers.LogAuditHeader p0, byte[] p1, int p2);

  public static native int LogCopyFile(int logId, int logId2, byte[] p2);

  /**
   * A Java int cannot be passed by reference, so the int[] parameters give the native code a slot
   * in which to hand numbers back.
   */
  public static native int LogGetLastId(int p0, int[] p1);

  public static native int LogGetMaxCount(int p0, int[] p1, int[] p2);

  public static native int LogReadClose(byte[] p0);

  /**
   * p1 is typed Object, so the signature accepts any object and Java performs no check that the
   * right record class is passed.
   */
  public static native int LogReadHeader(byte[] p0, java.lang.Object p1, int[] p2, byte[] p3,
      int[] p4, int flags);

  public static native int LogReadOpen(int p0, int p1, byte[] p2);

  /**
   * The LogRecordHeader is typed, but the second record argument is again a bare Object that Java
   * does not check.
   */
  public static native int LogReadRecord(byte[] p0, LogWrappers.LogRecordHeader p1, java.lang.Object p2,
      int[] p3, byte[] p4, int[] p5, int p6, int p7, int p8);

  public static native int LogScanClose(LogWrappers.LogScanHeader p0);

  public static native int LogScanOpen(LogWrappers.LogScanHeader fs, byte[] p1, byte[] p2, int p3);

  public static native int LogSetMaxCount(int p0, int p1, int p2);

  /**
   * Returns the same instance on every call after the first, which creates it.
   */
  public static LogWrappers getLogWrappers() {
    if (logWrappersInstance == null)
      logWrappersInstance = new LogWrappers();
    return logWrappersInstance;
  }

  /**
   * Each factory returns a new record; the antispam, call, firewall and event factories preset
   * level to LEVEL_NORMAL_TEXT, so callers fill only the remaining fields.
   */
  public LogWrappers.LogAntispam getLogAntispam() {
    LogWrappers.LogAntispam logAntispam = new LogWrappers.LogAntispam(this);
    logAntispam.level = LogWrappers.LEVEL_NORMAL_TEXT;
    return logAntispam;
  }

  /**
   * Audit, debug, record-header and scan-header records come back with every field at 0; for
   * LogDebug that leaves level equal to LEVEL_DEBUG_TEXT.
   */
  public LogWrappers.LogAuditDisk getLogAuditDisk() {
    return new LogWrappers.LogAuditDisk(this);
  }

  public LogWrappers.LogAuditHeader getLogAuditHeader() {
    return new LogWrappers.LogAuditHeader(this);
  }

  public LogWrappers.LogAuditProc getLogAuditProc() {
    return new LogWrappers.LogAuditProc(this);
  }

  public LogWrappers.LogAuditSection getLogAuditSection() {
    return new LogWrappers.LogAuditSection(this);
  }

  public LogWrappers.LogCall getLogCall() {
    LogWrappers.LogCall logCall = new LogWrappers.LogCall(this);
    logCall.level = LogWrappers.LEVEL_NORMAL_TEXT;
    return logCall;
  }

  public LogWrappers.LogDebug getLogDebug() {
    return new LogWrappers.LogDebug(this);
  }

  public LogWrappers.LogFirewall getLogFirewall() {
    LogWrappers.LogFirewall logFirewall = new LogWrappers.LogFirewall(this);
    logFirewall.level = LogWrappers.LEVEL_NORMAL_TEXT;
    return logFirewall;
  }

  public LogWrappers.LogEvent getlogEvent() {
    LogWrappers.LogEvent logEvent = new LogWrappers.LogEvent(this);
    logEvent.level = LogWrappers.LEVEL_NORMAL_TEXT;
    return logEvent;
  }

  public LogWrappers.LogRecordHeader getLogRecordHeader() {
    return new LogWrappers.LogRecordHeader(this);
  }

  public LogWrappers.LogScanHeader getLogScanHeader() {
    return new LogWrappers.LogScanHeader(this);
  }

  /**
   * Both threat factories start the record at LEVEL_SECURITY_WARNING_TEXT instead of the normal
   * level.
   */
  public LogWrappers.LogScanThreat getLogScanThreat() {
    LogWrappers.LogScanThreat logScanThreat = new LogWrappers.LogScanThreat(this);
    logScanThreat.level = LogWrappers.LEVEL_SECURITY_WARNING_TEXT;
    return logScanThreat;
  }

  public LogWrappers.LogThreat getLogThreat() {
    LogWrappers.LogThreat logThreat = new LogWrappers.LogThreat(this);
    logThreat.level = LogWrappers.LEVEL_SECURITY_WARNING_TEXT;
    return logThreat;
  }

  /**
   * In each record class the number of offset/size field pairs equals the number of byte arrays
   * its native method takes: one pair and one array for debug, call, audit disk and audit header,
   * two for antispam, event, scan threat, audit proc and scan header, four for firewall and
   * threat, and none for audit section. Keep the two in step when changing either.
   */
  public static native int LogAddAntispam(LogWrappers.LogAntispam logAntispam, byte[] p1, byte[] p2, int p3);

  public static native int LogAddCall(LogWrappers.LogCall logCall, byte[] p1, int p2);

  public static native int LogAddDebug(LogWrappers.LogDebug logDebug, byte[] p1, int p2);

  public static native int LogAddEvent(LogWrappers.LogEvent logEvent, byte[] p1, byte[] p2, int p3);

  public static native int LogAddFirewall(LogWrappers.LogFirewall logFirewall, byte[] p1, byte[] p2, byte[] p3,
      byte[] p4, int p5);

  public static native int LogScanAddThreat(LogWrappers.LogScanThreat logScan, byte[] p1, byte[] p2, int p3);

  public static native int LogAddThreat(LogWrappers.LogThreat logThreat, byte[] p1, byte[] p2, byte[] p3,
      byte[] p4, int p5);

  /**
   * Records are passed to the natives as objects. If native code reads their fields through JNI,
   * it finds them by name and type signature, so renaming or retyping a field breaks at run time
   * without a compile error.
   */
  public static class LogAntispam {
    public int level;
    /**
     * The offset and size fields are never set by Java code here, so they reach the native call
     * holding whatever the caller stored, or 0.
     */
    public int senderOffset;
    public int senderSize;
    public int spam;
    public int msgOffset;
    public int msgSize;
    public int msgType;
    /**
     * Every record class has a size field, and none of the shown Java code assigns it.
     */
    public int size;

    /**
     * Holds the LogWrappers that created the record; the factories always pass this, but the
     * public constructor accepts any instance.
     */
    final LogWrappers outer;

    public LogAntispam(LogWrappers logWrappers) {
      this.outer = logWrappers;
    }
  }

  public static class LogAuditDisk {
    /**
     * Disk sizes are long, so values above Integer.MAX_VALUE fit, while the name offset and size
     * stay int.
     */
    public long freeSize;
    public long totalSize;
    public int diskNameOffset;
    public int diskNameSize;
    public int freeSpacePerc;
    public int spaceOk;
    public int size;
    final LogWrappers outer;

    public LogAuditDisk(LogWrappers ologWrappers) {
      this.outer = ologWrappers;
    }
  }

  public static class LogAuditHeader {

    public int auditDemand;
    public int recOffset;
    public int size;
    public int taskId;
    public int userNameOffset;
    public int userNameSize;
    public long utcStart;

    final LogWrappers outer;

    public LogAuditHeader(LogWrappers logWrappers) {
      this.outer = logWrappers;
    }
  }

  /**
   * Its name and path pairs line up with the two byte arrays that LogAuditAddProc takes.
   */
  public static class LogAuditProc {
    public int memUsage;
    public int nameOffset;
    public int nameSize;
    public int pathOffset;
    public int pathSize;
    public int size;
    final LogWrappers outer;

    public LogAuditProc(LogWrappers ologWrappers) {
      this.outer = ologWrappers;
    }
  }

  /**
   * Has only int status fields and no offset/size pair, so LogAuditAddSection takes it alone.
   */
  public static class LogAuditSection {
    public int currentStatus;
    public int desiredStatus;
    public int fixOutcome;
    public int monitor;
    public int outcome;
    public int sectionId;
    public int size;
    final LogWrappers outer;

    public LogAuditSection(LogWrappers ologWrappers) {
      this.outer = ologWrappers;
    }
  }

  public static class LogCall {

    public int blocked;
    public int callType;
    public int duration;
    public int level;
    public int senderOffset;
    public int senderSize;
    public int size;
    final LogWrappers outer;

    public LogCall(LogWrappers ologWrappers) {
      this.outer = ologWrappers;
    }
  }

  /**
   * level is not preset by getLogDebug and stays 0 unless the caller changes it.
   */
  public static class LogDebug {

    public int level;
    public int msgOffset;
    public int msgSize;
    public int size;
    final LogWrappers outer;

    public LogDebug(LogWrappers ologWrappers) {
      this.outer = ologWrappers;
    }

  }

  public static class LogEvent {
      public int eventTextId;
      public int eventDataOffset;
      public int eventDataSize;
      public int level;
      public int userNameOffset;
      public int userNameSize;
      public int pluginId;
      public int size;
      final LogWrappers outer;

      public LogEvent(LogWrappers ologWrappers) {
          this.outer = ologWrappers ;
      }
  }

  public static class LogFirewall {
    public int applicationOffset;
    public int applicationSize;
    /**
     * Addresses and ports are single ints, so each carries at most 32 bits.
     */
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

    public LogFirewall(LogWrappers ologWrappers) {
      this.outer = ologWrappers ;
    }
  }

  /**
   * The only record class that LogReadRecord accepts by its own type.
   */
  public static class LogRecordHeader {

    public int recId;
    public int rec_size;
    public int size;
    /**
     * utc32 is an int, unlike the long utcStart and utcStop of the audit and scan headers.
     */
    public int utc32;
    final LogWrappers outer;

    public LogRecordHeader(LogWrappers logWrappers) {
      this.outer = logWrappers ;
    }
  }

  /**
   * The same header object type is passed to both LogScanOpen and LogScanClose.
   */
  public static class LogScanHeader {

    public int  deleted ;
    public int  infected ;
    public int  pathOffset;
    public int  pathSize;
    public int  quarantined ;
    public int  recOffset ;
    public int  scannerId;
    public int  size;
    public int  status  ;
    public int  taskId;
    public int  taskType ;
    public int  total ;
    public int  userNameOffset;
    public int  userNameSize;
    public long utcStart;
    public long utcStop ;
    public int  virusDbVer ;

    final LogWrappers outer;

    public LogScanHeader(LogWrappers logWrappers) {
      this.outer = logWrappers ;
    }
  }

  public static class LogScanThreat {

    public int action;
    public int level;
    public int objOffset;
    public int objSize;
    public int size;
    public int type;
    public int virusNameOffset;
    public int virusNameSize;

    final LogWrappers outer;

    public LogScanThreat(LogWrappers logWrappers) {
      this.outer = logWrappers ;
    }
  }

  public static class LogThreat {

    public int additionalInfoOffset;
    public int additionalInfoSize;
    public int action;
    public int level;
    public int objOffset;
    public int objSize;
    public int objType;
    public int scannerId;
    public int size;
    public int userNameOffset;
    public int userNameSize;
    public int virusNameOffset;
    public int virusNameSize;

    final LogWrappers outer;

    public LogThreat(LogWrappers logWrappers) {
      this.outer = logWrappers ;
    }
  }
}

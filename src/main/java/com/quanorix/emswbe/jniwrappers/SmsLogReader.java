package com.quanorix.emswbe.jniwrappers;

/**
 * Reads the antispam SMS/MMS log (log 6) entry by entry.
 */
public class SmsLogReader {

    public static int MSG_TYPE_SMS = AntispamLogEntry.MSG_TYPE_SMS;
    public static int MSG_TYPE_MMS = AntispamLogEntry.MSG_TYPE_MMS;

    private static SmsLogReader instance = null;

    private AntispamLogEntry logEntry;

    public static SmsLogReader getInstance() {
        if (instance == null)
            instance = new SmsLogReader();
        return instance;
    }

    /**
     * Opens the log from its first entry.
     * @return false when the log could not be opened
     */
    public boolean open() {
        this.logEntry = AntispamLogEntry.create();
        return this.logEntry.openAntispam();
    }

    /**
     * Reads the next entry; the log is closed after the last one.
     * @return 0 when an entry was read
     */
    public int next() {
        int result = this.logEntry.readNextAntispam();
        if (result != 0)
            this.logEntry.closeLogHandle();
        return result;
    }

    public LogWrappers.LogAntispam getEntry() { return this.logEntry.getAntispamRecord(); }

    public String getNumber() { return this.logEntry.getSenderText(); }

    public String getBody() { return this.logEntry.getMessageText(); }

    /**
     * Time of the entry in seconds.
     */
    public long getDate() { return this.logEntry.getUtc32() & 0xFFFFFFFFL; }
}

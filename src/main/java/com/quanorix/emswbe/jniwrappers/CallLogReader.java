package com.quanorix.emswbe.jniwrappers;

/**
 * Reads the call log (log 8) entry by entry.
 */
public class CallLogReader {

    public static int CALL_TYPE_INCOMING = CallLogEntry.CALL_TYPE_INCOMING;
    public static int CALL_TYPE_OUTGOING = CallLogEntry.CALL_TYPE_OUTGOING;

    private static CallLogReader instance = null;

    private CallLogEntry logEntry;

    public static CallLogReader getInstance() {
        if (instance == null)
            instance = new CallLogReader();
        return instance;
    }

    /**
     * Opens the log from its first entry.
     * @return false when the log could not be opened
     */
    public boolean open() {
        this.logEntry = CallLogEntry.create();
        return this.logEntry.openCall();
    }

    /**
     * Reads the next entry; the log is closed after the last one.
     * @return 0 when an entry was read
     */
    public int next() {
        int result = this.logEntry.readNextCall();
        if (result != 0)
            this.logEntry.closeLogHandle();
        return result;
    }

    public LogWrappers.LogCall getEntry() { return this.logEntry.getCallRecord(); }

    public String getNumber() { return this.logEntry.getSenderText(); }

    /**
     * Time of the entry in seconds.
     */
    public long getDate() { return this.logEntry.getUtc32() & 0xFFFFFFFFL; }
}

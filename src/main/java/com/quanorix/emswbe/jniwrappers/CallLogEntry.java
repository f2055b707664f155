package com.quanorix.emswbe.jniwrappers;

public class CallLogEntry extends LogRecordBase {

    public static int CALL_TYPE_INCOMING = 0;
    public static int CALL_TYPE_OUTGOING = 1;

    public static int BLOCKED_NO  = 0;
    public static int BLOCKED_YES = 1;

    /**
     * Each entry owns its call record; the sender bytes stay null until setSender.
     */
    public static CallLogEntry create() {
        return new CallLogEntry();
    }

    private CallLogEntry() {
        this.callRecord = LogWrappers.getLogWrappers().getLogCall();
    }

    /**
     * Sets type of call
     * @param call_type - CALL_TYPE_XXX value
     */
    public void setCallType(int call_type) { this.callRecord.callType = call_type; }

    /**
     * Sets phone number
     * @param sender (sender phone number)
     */
    public void setSender(String sender) {
        // The size is the byte length in the default charset; a null sender gives 0.
        this.senderBytes = toBytes(sender);
        this.callRecord.senderSize = this.senderBytes.length;
    }

    /**
     * Set duration of the phone call
     * @param duration
     */
    public void setDuration(int duration) { this.callRecord.duration = duration; }

    /**
     * Add log entry to Log
     */
    public int addCall() {
        // The sender is passed as null if setSender was never called.
        return LogWrappers.LogAddCall(this.callRecord,
                this.senderBytes,
                this.getReadFlags());
    }

    /**
     * Sets blocked state of call
     * State could be 0 - not blocked or 1 - blocked
     * @param blocked - state
     */
    public void setBlocked(int blocked) { this.callRecord.blocked = blocked; }

    /**
     * Opens the Call Log
     * @return  true when Log database was opened
     */
    public boolean openCall() {
        // Log type 8 is the call log.
        return openFiltered(8);
    }

    /**
     * Reads the next record in the current Call log.
     * The first call to this method initiates the read process and
     * returns the first log object.
     * Should be called repetitively to read all values in sequence.
     */
    public int readNextCall() {
        return this.readNextRecord(this.callRecord);
    }

    /**
     * Returns record with Call information
     * @return value
     */
    public LogWrappers.LogCall getCallRecord() {
        return callRecord;
    }

    /**
     * Gets the string number of calling to sender field in the CallLogEntry
     */
    public String getSenderText() {
        // Valid only for the record returned by the last readNextCall.
        return this.readString(this.callRecord.senderOffset,
                this.callRecord.senderSize);
    }

    private LogWrappers.LogCall callRecord;
    private byte[]              senderBytes;
}

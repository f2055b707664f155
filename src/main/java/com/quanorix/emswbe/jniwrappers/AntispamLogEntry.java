package com.quanorix.emswbe.jniwrappers;

public class AntispamLogEntry extends LogRecordBase {

    public static int SPAM_NO   = 0;
    public static int SPAM_YES  = 1;

    public static int MSG_TYPE_SMS  = 0;
    public static int MSG_TYPE_MMS  = 1;

    public static AntispamLogEntry create() { return new AntispamLogEntry(); }

    private AntispamLogEntry() {
        this.antispamRecord = LogWrappers.getLogWrappers().getLogAntispam();
    }

    /**
     * Sets info if message is spam
     * @param spam
     */
    public void setSpam(int spam) {
        this.antispamRecord.spam = spam;
    }

    /**
     * Sets sender name
     * @param sender - name of sender
     */
    public void setSender(String sender) {
        // The size is the byte length in the default charset; a null sender gives 0.
        this.senderBytes  = toBytes(sender);
        this.antispamRecord.senderSize= this.senderBytes.length;
    }

    /**
     * Sets the message
     * @param message - message body
     * @param msg_type - specify that message is MMS or SMS
     */
    public void setMessage(String message, int msg_type) {
        // The type is stored together with the message, so both always come from the same call.
        this.messageBytes  = toBytes(message);
        this.antispamRecord.msgType = msg_type;
        this.antispamRecord.msgSize = this.messageBytes.length;
    }

    /**
     * Add log entry to Log
     */
    public int addAntispam() {
        // Sender or message is passed as null if its setter was never called.
        return LogWrappers.LogAddAntispam(this.antispamRecord, this.senderBytes,
                this.messageBytes, this.getReadFlags());
    }

    /**
     * Opens the Antispam Log
     * @return  true when Log database was opened
     */
    public boolean openAntispam() {
        // Log type 6 is the antispam log.
        return openFiltered(6);
    }

    /**
     * Reads the next record in the current Antispam log.
     * The first call to this method initiates the read process and
     * returns the first log object.
     * Should be called repetitively to read all values in sequence.
     */
    public int readNextAntispam() {
        return this.readNextRecord(this.antispamRecord);
    }

    /**
     * Returns record with Antispam information
     * @return value
     */
    public LogWrappers.LogAntispam getAntispamRecord() {
        return antispamRecord;
    }

    /**
     * Gets the sender text of the Antispam record
     * @return value
     */
    public String getSenderText() {
        // Valid only for the record returned by the last readNextAntispam.
        return this.readString(this.antispamRecord.senderOffset,
                this.antispamRecord.senderSize);
    }

    /**
     * Gets the message text of the Antispam record
     * @return value
     */
    public String getMessageText() {
        return this.readString(this.antispamRecord.msgOffset,
                this.antispamRecord.msgSize);
    }

    private LogWrappers.LogAntispam antispamRecord;
    private byte[]                  senderBytes;
    private byte[]                  messageBytes;
}

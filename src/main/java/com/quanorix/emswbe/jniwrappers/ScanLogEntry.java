package com.quanorix.emswbe.jniwrappers;

public class ScanLogEntry extends LogRecordBase {

    public static int SCAN_TYPE_A = 0;
    public static int SCAN_TYPE_B = 2;
    public static int SCAN_TYPE_C = 3;

    /** Threat actions stored with each threat record of a scan */
    public static int ACTION_NONE = 0;
    public static int ACTION_QUARANTINED = 1;
    public static int ACTION_DELETED = 2;
    /** The threat was left where it is */
    public static int ACTION_LEFT = ACTION_NONE;
    public static int THREAT_ACTION_NONE = ACTION_NONE;
    public static int THREAT_ACTION_QUARANTINED = ACTION_QUARANTINED;
    public static int THREAT_ACTION_DELETED = ACTION_DELETED;

    /**
     * Factory method to create and return a new ScanLogEntry object.
     * @return new object
     */
    public static ScanLogEntry create(){
        return new ScanLogEntry();
    }

    /**
     * Default constructor which sets the internal ScanLog structures.
     */
    private ScanLogEntry() {
        // The header describes the whole scan; the single threat record is reused for every
        // addThreat.
        this.scanHeader = LogWrappers.getLogWrappers().getLogScanHeader();
        this.scanThreat = LogWrappers.getLogWrappers().getLogScanThreat();
    }

    /**
     * Stores the scan totals and closes the scan log
     * @param total number of scanned objects
     * @param infected number of objects with threats detected
     * @param deleted number of deleted threats
     * @param quarantined number of quarantined objects
     * @param status status of the threat scan
     */
    public int closeScan(int total, int infected, int deleted, int quarantined, int status){
        // This is the same header object sent by openScan, so fields set before opening are sent
        // again with the totals.
        this.scanHeader.total = total;
        this.scanHeader.infected = infected;
        this.scanHeader.deleted = deleted;
        this.scanHeader.quarantined = quarantined;
        this.scanHeader.status = status;
        return LogWrappers.LogScanClose(this.scanHeader);
    }

    /**
     * Adds the threat to the threat log
     * @param obj_name eg. /data/sample.apk
     * @param virus_name eg. Virus.TestFile
     */
    public int addThreat(String obj_name, String virus_name){
        // Only the names change per call; the level, action and type from setThreatInfo carry over
        // to later threats.
        this.objNameBytes = toBytes(obj_name);
        this.scanThreat.objSize = this.objNameBytes.length;
        this.virusNameBytes = toBytes(virus_name);
        this.scanThreat.virusNameSize = this.virusNameBytes.length;
        return addThreatRecord();
    }

    /**
     * Set scan stop time to scan header
     */
    public void setUtcStop(long utc_stop){ this.scanHeader.utcStop = utc_stop; }

    /**
     * Set user name for which scan was started
     * @param user_name
     */
    public void setUserName(String user_name){
        this.userNameBytes = toBytes(user_name);
        this.scanHeader.userNameSize = this.userNameBytes.length;
    }

    /**
     * Sets the scanned paths, joined by '|'
     */
    public void setPaths(String[] paths){
        // {"/a","/b"} gives "/a|/b" and a single path gets no separator. An empty array gives ""
        // with pathSize 0, and a null element is appended as "null".
        String path = "";
        for (int i = 0; i < paths.length; i++) {
            path += paths[i];
            if (i == paths.length - 1) break;
            path += "|";
        }

        this.pathBytes = toBytes(path);
        this.scanHeader.pathSize = this.pathBytes.length;
    }

    /**
     * Opens the scans log with known id and reads its header
     * @return false, when some error occurs and scans log could not be opened
     */
    public boolean openChecked(int scan_id){
        // Type 4 is the scans log. The handle is closed again when the header read fails, so a
        // false result leaves nothing open.
        boolean result = openLogHandle(4, scan_id);
        if (result){
            result = 0 == readHeader(scanHeader) ? true : false;
            if (!result) closeLogHandle();
        }
        return result;
    }

    /**
     * Gets the ID of the last scan
     * @return ID
     */
    public int getLastScanId(){
        // Returns -1 when the id cannot be read.
        return getLastId(4);
    }

    /**
     * Gets the ID of task associated with current scan.
     */
    public int getTaskId(){ return this.scanHeader.taskId; }

    /**
     * Sets the ID of task associated with current scan.
     * @param task_id
     * @param task_type
     */
    public void setTask(int task_id, int task_type){
        this.scanHeader.taskId = task_id;
        this.scanHeader.taskType = task_type;
    }

    /**
     * Gets the type of task associated with current scan.
     */
    public int getTaskType(){ return this.scanHeader.taskType; }

    /**
     * Sets scanner id and database version
     * @param scanner_id
     * @param virus_db_ver
     */
    public void setScanner(int scanner_id, int virus_db_ver){
        this.scanHeader.scannerId = scanner_id;
        this.scanHeader.virusDbVer = virus_db_ver;
    }

    /**
     * Returns an identification number of the object file scanner
     * @return scanner ID
     */
    public int getScannerId(){ return this.scanHeader.scannerId; }

    /**
     * Sets information related to detected threat
     * @param action - set action which was done
     * @param type - set threat type
     */
    public void setThreatInfo(int action, int type){
        // Level is always the same constant; only action and type vary.
        this.scanThreat.level = 0xA0000000;
        this.scanThreat.action = action;
        this.scanThreat.type = type;
    }

    /**
     * Get database version
     */
    public int getVirusDbVer(){ return this.scanHeader.virusDbVer; }

    /**
     * Opens the scan log with the scan header, user name and paths; stores the start time.
     */
    public int openScan(){
        // Whole seconds since the epoch; getUtcStop also reports seconds.
        this.scanHeader.utcStart = System.currentTimeMillis() / 1000;
        // Call this after setUserName, setPaths, setTask and setScanner, because the header and
        // byte arrays are sent now. Any array left unset is passed as null.
        return LogWrappers.LogScanOpen(this.scanHeader, this.userNameBytes, this.pathBytes, this.getReadFlags());
    }

    /**
     * Get timestamp in seconds of start scan
     */
    public long getUtcStart(){ return this.scanHeader.utcStart; }

    /**
     * Gets total number of scanned objects
     */
    public int getTotal(){ return this.scanHeader.total; }

    /**
     * Gets total number of infected objects
     */
    public int getInfected(){ return this.scanHeader.infected; }

    /**
     * Gets number of deleted objects
     */
    public int getDeleted(){ return this.scanHeader.deleted; }

    /**
     * Gets number of quarantined objects
     */
    public int getQuarantined(){ return this.scanHeader.quarantined; }

    /**
     * Gets status of scan.
     */
    public int getStatus(){ return this.scanHeader.status; }

    /**
     * Get timestamp in seconds of stop scan
     */
    public long getUtcStop(){ return this.scanHeader.utcStop;}

    /**
     * Add log entry to Log
     */

    public int addThreatRecord() {
        // Sends whatever names are currently held, so calling it again repeats the last threat.
        return LogWrappers.LogScanAddThreat(this.scanThreat, this.objNameBytes, this.virusNameBytes, this.getReadFlags());
    }

    /**
     * Reads the next record in the current log. The first call to this method initiates the read process
     * and returns the first log object. Should be called repetitively to read all values in sequence.
     */
    public int readNextThreat(){
        // Text getters apply only to the record returned by the latest read.
        return this.readNextRecord(this.scanThreat);
    }

    /**
     * Returns record with scan information
     * @return value
     */
    public LogWrappers.LogScanThreat getThreatRecord(){ return scanThreat; }

    /**
     * Gets the string name of detected object to object name field in the ScanLogEntry
     */
    public String getObjNameText(){ return this.readString(this.scanThreat.objOffset, this.scanThreat.objSize); }

    /**
     * Gets the string name of detected virus to object name field in the ScanLogEntry
     */
    public String getVirusNameText(){
        // Offsets are log-relative; readString subtracts the base offset of the last read.
        return this.readString(this.scanThreat.virusNameOffset, this.scanThreat.virusNameSize);
    }

    /**
     * Gets the string name of scanned path to path name field in the ScanLogEntry
     */
    public String getPathText(){ return this.readString(this.scanHeader.pathOffset, this.scanHeader.pathSize);}

    /**
     * Gets the string name of user to user name field in the ScanLogEntry
     */
    public String getUserNameText(){ return this.readString(this.scanHeader.userNameOffset, this.scanHeader.userNameSize);}

    private LogWrappers.LogScanHeader scanHeader;
    private LogWrappers.LogScanThreat scanThreat;
    private byte[]                    objNameBytes;
    private byte[]                    userNameBytes;
    private byte[]                    virusNameBytes;
    private byte[]                    pathBytes;
}

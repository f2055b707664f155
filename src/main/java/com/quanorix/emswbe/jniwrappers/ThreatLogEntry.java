package com.quanorix.emswbe.jniwrappers;

public class ThreatLogEntry extends LogRecordBase {

	public static int OBJ_TYPE_UNKNOWN 	= 0;
	public static int OBJ_TYPE_FILE 	= 1;
	public static int OBJ_TYPE_MEMORY 	= 2;
	
	public static int ACTION_NONE 		= 0x0;
	public static int ACTION_CLEAN 		= 0x1;
	public static int ACTION_DELETE 	= 0x2;

	public static int LEVEL_THREAT_DEFAULT	= 0x03010000;
	public static int LEVEL_THREAT_ALT		= 0x03010001;

	public static int TYPE_VIRUS			= 0x1;
	public static int TYPE_SPYWARE			= 0x2;
	public static int TYPE_ADWARE			= 0x3;
	public static int TYPE_OTHER			= 0x4;

	public static int FLAG_OFF				= 0x0;
	public static int FLAG_ON				= 0x1;

	public static ThreatLogEntry create(){
		return new ThreatLogEntry();
	}
	
	/**
	 * Each entry owns its threat record. Byte fields stay null until their setter runs, and
	 * addThreat passes a null on as it is.
	 */
	private ThreatLogEntry() {
		this.threatRecord = LogWrappers.getLogWrappers().getLogThreat();
	}

	/**
	 * Sets scanner id. Specifies the entity which detected the threat.
	 * @param scannerId value
	 */
	public void setScannerId(int scannerId) {
		this.threatRecord.scannerId = scannerId;
	}

	/**
	 * Sets user name
	 * @param user_name
	 */
	public void setUserName(String user_name){
		// Sizes are byte counts in the default charset, which can exceed the character count. A
		// null string becomes an empty array with size 0.
		this.userNameBytes = toBytes(user_name);
		this.threatRecord.userNameSize = this.userNameBytes.length;
	}

	/**
	 * Gets the id of the entity which detected the threat.
	 * @return value
	 */
	public int getScannerId() { return this.threatRecord.scannerId; }
	
	/**
	 * Sets detected object type. Use OBJ_TYPE_XXX values.
	 * @param obj_type value
	 */
	public void setObjType(int obj_type) { this.threatRecord.objType = obj_type; }

	
	/**
	 * Set threatLogEntry obj name
	 * @param obj_name eg. /data/sample.apk
	 */
	public void setObjName(String obj_name){ 
		// The String is kept so getObjName returns it without decoding the bytes.
		this.objName = obj_name;
		this.objNameBytes = toBytes(obj_name);
		this.threatRecord.objSize = this.objNameBytes.length;
	}

	/**
	 * Gets detected object type. Use OBJ_TYPE_XXX values.
	 * @return value
	 */
	public int getObjType() { return this.threatRecord.objType; }
	
	/**
	 * Sets action done on detected threat, ACTION_XXX values.
	 * @param action value
	 */
	public void setAction(int action) { this.threatRecord.action = action; }
	
	/**
	 * Sets threat name, for example Java/TrojanDownloader, Virus.TestFile, etc
	 * @param virus_name eg. Virus.TestFile
	 */
	public void setVirusName(String virus_name){
		this.virusNameBytes = toBytes(virus_name);
		this.threatRecord.virusNameSize = this.virusNameBytes.length;
	}

	/**
	 * Gets action done on detected threat, ACTION_XXX values.
	 * @return value
	 */
	public int getAction(){ return this.threatRecord.action; }
	
	/**
	 * Sets additional info
	 * @param add_info
	 */
	public void setAdditionalInfo(String add_info){
		this.additionalInfoBytes = toBytes(add_info);
		this.threatRecord.additionalInfoSize = this.additionalInfoBytes.length;
	}

	/**
	 * Gets detected object name
	 * @return value
	 */
	public String getObjName() { return this.objName; }

	/**
	 * Add log entry to Log
	 * @return result code of the native call
	 */
	public int addThreat(){		
		// Each size field must match its array, which only the setters keep in step.
		return LogWrappers.LogAddThreat(this.threatRecord, 
							this.userNameBytes,
					  		this.objNameBytes,
					  		this.virusNameBytes,
					  		this.additionalInfoBytes,
					  		this.getReadFlags());
	}
	
	/**
	 * Opens the Threats log
	 * @return  true when Log database was opened
	 */
	public boolean openLog(){
		// Log type 1 is the threats log; the other entries use 4 for scans, 5 for audit, 6 for
		// antispam and 8 for calls.
		return openFiltered(1);
	}
	
	/**
	 * Reads the next record from ThreatsLog
	 */
	public int readNextThreat(){
		// Fills threatRecord. The text getters read the buffer from this same read, so they apply
		// only to the last record read.
		return this.readNextRecord(this.threatRecord);
	}
	
	/**
	 * Gets the object name from threat record.
	 * @return value
	 */
	public String readObjNameText(){ return this.readString(this.threatRecord.objOffset, this.threatRecord.objSize); }
	
	/**
	 * Gets the threat name from threat record
	 * @return value
	 */
	public String readVirusNameText(){ return this.readString(this.threatRecord.virusNameOffset, this.threatRecord.virusNameSize); }
	
	private LogWrappers.LogThreat	threatRecord;
	private byte[]                  objNameBytes;
    private String                  objName;
    private byte[]                  userNameBytes;
    private byte[]                  virusNameBytes;
	private byte[]                  additionalInfoBytes;
}

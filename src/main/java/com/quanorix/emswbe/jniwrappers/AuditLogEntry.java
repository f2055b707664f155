package com.quanorix.emswbe.jniwrappers;

public class AuditLogEntry extends LogRecordBase{

	/**
	 * Static audit log entry object creator
	 * @return new object
	 */
	public static AuditLogEntry create(){
		return new AuditLogEntry();
	}
	
	/**
	 * Default constructor with internal diag structures initialization
	 */
	private AuditLogEntry(){
		// Each of the four records is reused for every add or read of its kind.
		LogWrappers builder = LogWrappers.getLogWrappers();
		this.auditHeader  	= builder.getLogAuditHeader();
		this.auditSection	= builder.getLogAuditSection();
		this.auditDisk		= builder.getLogAuditDisk();
		this.auditProc		= builder.getLogAuditProc();
	}

	/**
	 * Opens a new diagnostic audit log; stores the start time, task id, audit demand and user name.
	 *
	 * @param userName      Name of the user running the audit
	 * @param taskId        Id of related task
	 * @param auditDemand	Audit demand
	 */
	public int openAudit(String userName, int taskId, int auditDemand){
		// Whole seconds since the epoch.
		this.auditHeader.utcStart	= System.currentTimeMillis() / 1000;
		this.auditHeader.taskId	= taskId;
		this.auditHeader.auditDemand   = auditDemand;
		// The name bytes are only sent here and not kept on the object.
		byte[] userNameBytes = toBytes(userName);
		this.auditHeader.userNameSize = userNameBytes.length;
		return LogWrappers.LogAuditOpen(this.auditHeader, userNameBytes, this.getReadFlags());
	}

    /**
     * This call will add information about the disk status
     * @param name name of the disk.
     * @param freeSize free disk space.
     * @param totalSize total disk size.
     * @param spaceOk non-zero if the disk is considered to have enough free space
     */
    public int addDiskInfo(String name, long freeSize, long totalSize, int spaceOk){
		byte[] nameBytes = toBytes(name);
		this.auditDisk.diskNameSize = nameBytes.length;
		this.auditDisk.freeSize     = freeSize;
		this.auditDisk.totalSize    = totalSize;
		// 100L keeps the product in long arithmetic, and the division truncates; for example, 250
		// free of 1000 gives 25. A totalSize of 0 or less gives 0 instead of dividing.
		this.auditDisk.freeSpacePerc = (int)(totalSize > 0 ? (100L * freeSize / totalSize) : 0);
		this.auditDisk.spaceOk		= spaceOk;
		return LogWrappers.LogAuditAddDisk(this.auditDisk, nameBytes, this.getReadFlags());
	}

    /**
     * This call will add information about the process status.
     * @param name process name.
     * @param path process path, could be null.
     * @param memUsage amount of allocated memory
     */
    public int addProcInfo(String name, String path, int memUsage){
		byte[] nameBytes = toBytes(name);
		// A null path becomes an empty array with pathSize 0.
		byte[] pathBytes = toBytes(path);
		this.auditProc.nameSize = nameBytes.length;
		this.auditProc.pathSize = pathBytes.length;
		this.auditProc.memUsage = memUsage;
		return LogWrappers.LogAuditAddProc(this.auditProc, nameBytes, pathBytes, this.getReadFlags());
	}

	/**
	 * Sets diagnostic section id
	 * @param sectionId
	 */
	public void setSectionId(int sectionId) { this.auditSection.sectionId = sectionId; }

	/**
	 * Sets the number of sections written for the current audit item
	 * @param sectionCount
	 */
	public void setSectionCount(int sectionCount) { this.sectionCount = sectionCount; }

    /**
     * Getter for monitor mode detection method
     */
    public int  getMonitor(){ return this.auditSection.monitor; }
	
	/**
	 * Setter for monitor mode detection method
	 * @param monitor value
	 */
	public void setMonitor(int monitor){ this.auditSection.monitor = monitor; }

    /**
     * Getter for audit section verification phase
     */
    public int  getCurrentStatus(){ return this.auditSection.currentStatus; }
	
	/**
	 * Set audit section status value 
	 * @param currentStatus current status
	 * @param desiredStatus desired status
	 */
	public void  setStatus(int currentStatus, int desiredStatus){ 
		this.auditSection.currentStatus  = currentStatus; 
		this.auditSection.desiredStatus = desiredStatus;
	}

    /**
     * Opens the audit log with the given id and reads its header.
     */
    public boolean openAuditSection(int id){
        // Type 5 is the audit log; the handle is closed again if the header read fails.
        boolean result = openLogHandle(5, id);
        if (result){
            result = 0 == readHeader(auditHeader) ? true : false;
            if (!result) closeLogHandle();
        }
        return result;
    }

    /**
     * Gets desired phase of audit section
     */
    public int getDesiredStatus(){
       return this.auditSection.desiredStatus;
    };

	/**
	 * Set audit section outcome
	 * @param outcome outcome of the section
	 * @param fixOutcome outcome of the fix phase
	 */
	public void  setOutcome(int outcome, int fixOutcome){
		this.auditSection.outcome = outcome;
		this.auditSection.fixOutcome = fixOutcome;
	}

	/**
	 * Gets outcome of audit section
	 */
	public int getOutcome(){
		return this.auditSection.outcome;
	};

    /**
     * Gets outcome of fix phase of audit section
     */
    public int getFixOutcome(){
        return this.auditSection.fixOutcome;
    };

	/**
	 * Use to add audit section record to the log
	 */
	public int addAuditSection(){
		// Sends only the section record, with no text and no flags.
		return LogWrappers.LogAuditAddSection(this.auditSection);
	}


    /**
     * closeAudit
     */
    public int closeAudit(){
        // Takes no handle; it closes the audit opened by openAudit.
        return LogWrappers.LogAuditClose();
    }

    /**
     * getAuditHeader
     * @return auditHeader
     */
    public LogWrappers.LogAuditHeader getAuditHeader(){
        return this.auditHeader;
    }

    /**
     * readAuditSection
     */
    public int readAuditSection(){
        // The filter stays set for later reads. The record counter is shared by sections, disks
        // and processes, so switching kind continues from the last id instead of the start.
        setFilterType(1); /* Get only audit Section records */
        return readNextRecord(this.auditSection);
    }

    /**
     * readAuditDisk
     */
    public int readAuditDisk(){
        setFilterType(2); /* Get only audit Disk records */
        return readNextRecord(this.auditDisk);
    }

    /**
     * readAuditProc
     */
    public int readAuditProc(){
        setFilterType(3); /* Get only audit Proc records */
        return readNextRecord(this.auditProc);
    }

    /**
     * getSectionId
     * @return Section ID
     */
    public int getSectionId() { return this.auditSection.sectionId; }

    /**
     *
     * @return disk name
     */
    public String getDiskName(){
        // Valid only for the disk record from the last readAuditDisk.
        return this.readString( this.auditDisk.diskNameOffset,
                                this.auditDisk.diskNameSize);
    }

    /**
     * Gets free size
     */
    public long getFreeSize(){ return this.auditDisk.freeSize; }

    /**
     * Gets free Space Percent
     */
    public int getFreeSpacePerc(){ return this.auditDisk.freeSpacePerc; }

    /**
     * Gets total size
     */
    public long getTotalSize(){ return this.auditDisk.totalSize; }

    /**
     * Gets memory usage
     */
    public int getMemUsage() { return this.auditProc.memUsage; }

    /**
     * Gets process name
     */
    public String getProcName(){
        // Valid only for the process record from the last readAuditProc.
        return this.readString( this.auditProc.nameOffset,
                this.auditProc.nameSize);
    }

    /**
     * Gets process path
     */
    public String getProcPath(){
        return this.readString( this.auditProc.pathOffset,
                this.auditProc.pathSize);
    }

    /**
     * Ends reading the process records of a section; steps the record counter back like
     * rewindRecord, so the next section read goes on from the last process record.
     */
    public void closeAuditProc(){
        rewindRecord();
    }


	private LogWrappers.LogAuditHeader auditHeader;  /**< Used for storing diagnostic audit header */
	private LogWrappers.LogAuditSection auditSection; /**< Used for storing diagnostic audit section record*/
	private LogWrappers.LogAuditDisk auditDisk;	  /**< Used for storing diagnostic disks records*/
	private LogWrappers.LogAuditProc auditProc;	  /**< Used for storing diagnostic processes records*/
	private int sectionCount;	  /**< Number of sections of the current audit item*/
}

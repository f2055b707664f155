package com.quanorix.emswbe.jniwrappers;

public class ScannerWrappers implements Runnable {

	/**
	 * Only the settings object is made here; the name buffers stay null until nextInfectedObject
	 * first needs them.
	 */
	protected ScannerWrappers() {
		objNameBuffer = null;
		threatNameBuffer = null;
		infObjName = null;
		threatName = null;
		scSettings = new ScannerSettings();
	}
	
	/**
	 * Each call returns a new instance with its own ScannerSettings, so two scans never share a
	 * handle field.
	 */
	public static ScannerWrappers getScannerWrappers() {
		return new ScannerWrappers();
	}

	/**
	 * runScanOneFile is static and takes settings directly, so callers can get settings here
	 * without an instance.
	 */
	public static ScannerSettings createScannerSettings(){
		return new ScannerSettings();
	}

	public static final int ICODER_VALUE 					= 0x45736574;

	/** code for: Scanner: no harmful objects found, new threat object was found */
	public static final int SCANNER_VIRUS_FOUND 			= 1;

	/** Maximal length of the object path buffer */
	public static final int MAX_PATH_LENGTH 				= 1024;
	/** Maximal length of the threat name buffer */
	public static final int MAX_THREAT_LENGTH 				= 256;

	/** Scanner settings: mask for executable files */
	public static final int SETTINGS_ANTIVIRUS_EXTENSION_DEX 		= 0x00000001;
	/** Scanner settings: mask for so files */
	public static final int SETTINGS_ANTIVIRUS_EXTENSION_SO 		= 0x00000002;
	/** Scanner settings: mask for archives */
	public static final int SETTINGS_ANTIVIRUS_EXTENSION_ARCHIVES	= 0x00000004;
	/** Scanner settings: mask for all others */
	public static final int SETTINGS_ANTIVIRUS_EXTENSION_OTHERS 	= 0x00000008;

	/**
	 * Virus database is up to date
	 */
	public static final int VIRUS_DB_UP_TO_DATE 						= 0x00000000;
	/**
	 * Virus database needs update (virus_db_version is older)
	 */
	public static final int VIRUS_DB_NEEDS_UPDATE 					= 0x00000001;
	/**
	 * Virus database requires newer application
	 */
	public static final int VIRUS_DB_REQUIRES_NEWER_PRG			= 0xFFFFFFFF;
	/**
	 * Virus database requires older application
	 */
	public static final int VIRUS_DB_REQUIRES_OLDER_PRG			= 0xFFFFFFFE;
	/**
	 * Virus database is not opened
	 */
	public static final int VIRUS_DB_NOT_OPENED			        = 0xFFFFFFFD;
	/**
	 * Virus database: extended info is missing or damaged
	 */
	public static final int VIRUS_DB_NO_EX_HEADER			    = 0xFFFFFFFC;
	/**
	 * Virus database: scanner version expired
	 */
	public static final int VIRUS_DB_SCANNER_VERSION_EXPIRED	= 0xFFFFFFFB;

	//-------------------------------------------------------------------------------------------

	/** Virus database header */
	public static class DbHeader {
		public int	appVersion;		// application version
		public int	dbVersion;		// database version
		public int	sizeAndPlatform;// database file size, platform in the upper 16 bits
		public int	crc;			// db crc
		public int	reserved0;		// reserved for future use
		public int	reserved1;		// reserved for future use
		public int	reserved2;		// reserved for future use
		public int	reserved3;		// reserved for future use
	}

	/** Header of a quarantined file */
	public static class QuarantineHeader {
		public int	signature;     // signature
		public long	fileTime;    // time of quarantinization
		public int	fileSizeLow;   // original file size, low part
		public int	fileSizeHigh;       // original file size, high part
		public int  pathLength;           // length of saved path
		public String srcFile;             // source file name (with full path)
	}

	/** Scanner settings shared with the native scanner */
	public static class ScannerSettings {
		public int  handle;			   //set from OpenDemandScanHandle
		public int  scan_type;		   //set by runDemandScanner / runRAScanner
		public int  check_extensions; //set by client app - checks extensions while scanning
		public int  extensions_mask;  //set by client app - extensions mask, see SETTINGS_* definitions
		public int  heuristics;       //set by client app - started dm with heuristics
		public int  arch_nesting;     //set by client app - archive nesting
		public int  arch_scan ;       //set by client app - scan inside archives?
		public int  scanned_files;    //returned by c function - how many files were scanned
		public long scan_time_ms;     //how long the scan took (in miliseconds)
		public int  runflag;          //returned by c function - == 0 when Stop was called
	}

	/** nested class used to store information related to demand scan */
	private ScannerSettings scSettings;

	/**
	 * Read by run() on the scan thread; it must be assigned before that thread starts.
	 */
	private String      	paths[];
	private ScanListener scContext;
	/**
	 * These are allocated lazily by nextInfectedObject and set back to null after the last threat.
	 * The int arrays are one-element in/out lengths for the native call.
	 */
	private byte[]			objNameBuffer = null;
	private int[]			objNameLength = null;
	private byte[]			threatNameBuffer = null;
	private int[]			threatNameLength = null;
	private String			infObjName = null;
	private String			threatName = null;
	/**
	 * Written only at the end of run(), so it reads 0 until a scan has finished.
	 */
	private int				threatCount;

	/**
	 * Static method to compare current dbVersion
	 * @return 0 - db version is up to date<br>
	 * 0xffffffff - requires newer application<br>
	 * 0xfffffffe - requires older application
	 */
	public static int CompareDbVersion(int crc, int dbVersion, int sizeAndPlatform, int platform, int appVersion){
		DbHeader dbHeader = getDbHeader();
		dbHeader.crc 			= crc;
		dbHeader.dbVersion 		= dbVersion;
		dbHeader.sizeAndPlatform 		= sizeAndPlatform;
		// The platform goes into the upper 16 bits and is ORed with the size. For example,
		// platform 2 and size 0x1234 give 0x00021234. The size must fit in 16 bits, or its upper
		// bits mix with the platform.
		dbHeader.sizeAndPlatform 		|= (platform << 16);
		dbHeader.appVersion 	= appVersion;
		// As Java ints, 0xFFFFFFFF is -1 and 0xFFFFFFFE is -2, so this result compares directly
		// with the VIRUS_DB_* constants.
		return CompareDbVersion(dbHeader);
	}

	/**
	 * Static method to compare specified dbVersion and current application dbVersion
	 * @return 0 - db versions are equal<br>
	 * 1 - db version is older<br>
	 * 0xFFFFFFFF - db version is newer, requires newer application
	 */
	private static native int CompareDbVersion(DbHeader dbHeader);

	/**
	 * Checks database integrity.
	 *
	 * @param buffer Input buffer containing database content.
	 * @param buffer_size Size of the input buffer.
	 * @param output_buffer Buffer with information about integrity status.
	 * @param output_buffer_size Length of filled buffer.
	 */
	public static native int CheckDBIntegrity(byte[] buffer, int buffer_size, byte[] output_buffer, int[] output_buffer_size);

	/** 
	 * Releases demand scan handle and related resources.
	 *  
	 * @param handle Scan handle to release.
	 */	
	public static native int CloseDemandScanHandle(int handle);
	
	/** 
	 * Obtains important data from current opened session.
	 *  
	 * @param handle Scan handle to query.
	 * @param object_name	Buffer for a string containing object which is scanned.
	 * @param object_name_length On input - Length of buffer object_name.
	 * 							 On output - Number of characters obtained from object_name.
	 * @param current_process_count Count of currently done scans.
	 * @param threat_count Count of found threats till now.
	 */
	public static native int GetDemandCurrentStatus(int handle, byte[] object_name,
				int[] object_name_length, int[] current_process_count, int[] threat_count);
	
	/** 
	 * Get information about database version. Before use, check returned value, function returns <>0 when db is not opened
	 *  
	 * @param header database header
	 *  
	 ** @return 0 - database is opened<br>
	 * 		   -1 - db version is newer compared to required version, newer application is required<br>
	 * 		   -2 - db version is older compared to required version, older application is required<br>
	 * 		   -3 - database in not opened<br>
	 * 		   -4 - no extended header<br>
	 * 		   -5 - scanner version expired
	 */
	public static native int IsVirusDbOpened(DbHeader header);
	
	/** 
	 * Creates a new scan handle.
	 *  
	 * @return <>0 - scan handle created successfully<br>
	 * 		   0  - Error.
	 */
	public static native int OpenDemandScanHandle();
	 
	/** 
	 * Starts on demand scan.
	 *  
	 * @param path Path to start scan.
	 * @param arg  Structure containing scan settings.
	 */
	public static native int StartOnDemandScan(byte[] path, ScannerSettings arg);
	
	/** 
	 * Starts one file scan.
	 *  
	 * @param path Path to the tested file.
	 * @param arg  Structure containing scan settings.
	 * @param threatName Buffer for the name of the found threat.
	 * @param length On output - number of characters obtained in threatName.
	 * @return SCANNER_VIRUS_FOUND when a threat was found
	 */
	private static native int StartOneFileScan(byte[] path, ScannerSettings arg, byte[] threatName, int[] length);
	
	/** 
	 * Sets scan algorithm.
	 */
	public static native int SetAlgorithm(int val1, int val2, int val3);
	
	/** 
	 * Takes name of next infected object from the buffer, if possible.
	 *  
	 * @param handle Scan handle to query.
	 * @param object_name	Buffer for a string containing name of the infected object.
	 * @param object_name_length On input - Length of buffer object_name.
	 * 							 On output - number of characters obtained from object_name.
	 * @param threat_name	   	 Buffer for a string containing name of the threat.
	 * @param threat_name_length On input - Length of buffer threat_name.
	 * 							 On output - number of characters obtained from threat_name.
	 * @return 0 - Data successfully returned<br>
	 * 		   other - no more data or error.
	 */
	public static native int TakeNextDemandThreat(int handle, byte[] object_name, int[] object_name_length,
		byte[] threat_name, int[] threat_name_length);
	
	/** 
	 * Stops demand scan, when it's possible to stop scan.
	 *  
	 * @param handle Scan handle to query.
	 */
	public static native int StopOnDemandScan(int handle);
	
	/** 
	 * Stops one file scan.
	 */
	public static native int StopOneFileScan();
	
	/** 
	 * Remove file from file system. Static method (not connected to scan handle).
	 */
	public static native int RemoveFile(byte[] path);

	/**
	 * Reload database without deinitialization of the scanner handle.
	 */
	public static native int ReloadDatabase();

	/**
	 * Insert file to quarantine. Static method (not connected to scan handle).
	 */
	public static native int QuarantineInsert(byte[] src, byte[] name, int flags);

	/**
	 * Obtain threat info based on filename. Static method (not connected to scan handle).
	 */
	public static native int QuarantineQuery(byte[] name, QuarantineHeader header, byte[] string, int[] length);

	/**
	 * Remove file from quarantine. Static method (not connected to scan handle).
	 */
	public static native int QuarantineRemove(byte[] name, int flags);

	/**
	 * Passes SD card paths to the native scanner.
	 */
	public static native int SetSdcardsPaths(String[] paths);

	public static native int Crc32(byte[] buffer, int init_value, int buffer_size, int[] obtained_crc);
	/** Scanner type: scan - RA DM (suitable for remove apps scan) */
	private static final int SC_TYPE_RA		= 1;
	/** Scanner type: scan - DM  */
	private static final int SC_TYPE_DM		= 2;

	/** CheckDBIntegrity input buffer size */
	public static final int CHECK_DB_INTEGRITY_BUFFER_SIZE = 1024;

	//-------------------------------------------------------------------------------------------

	/**
	 * Scanner: applies some scanner's settings for the scanning purpose,
	 * and start internal scanner's thread for selected paths.
	 * 
	 * @param paths            paths to scan
	 * @param scContext        listener notified when the scan is finished
	 * @return                 false when the scan handle can't be opened
	 */
	public boolean runRAScanner(String[] paths, ScanListener scContext){
		boolean result = true;
		this.paths 	    = paths;
		// paths and scContext are set before the thread starts, because run() reads them there.
		// Thread.start makes these writes visible to the new thread.
		this.scContext = scContext;
		// The handle is kept in the shared settings, which the scan, the status query and the
		// close in run() all use.
		this.scSettings.handle = OpenDemandScanHandle();
		if (0 != this.scSettings.handle)
		{
			this.scSettings.scan_type = SC_TYPE_RA;
			// The scan runs on its own thread, so this method returns at once and the outcome
			// arrives through scContext.
			new Thread(this).start();
		}
		// Returns false only when no handle could be opened; in that case no thread runs and
		// scan_type is left as it was.
		result = (0 != this.scSettings.handle);
		return result;
	}

	/**
	 * Runs on demand scan
	 * @param paths Path for scan
	 * @param scContext for sending result
	 * @return  false when the scan handle can't be opened
	 */
	public boolean runDemandScanner(String[] paths, ScanListener scContext){
		boolean result = true;
		this.paths 	    = paths;
		this.scContext = scContext;
		this.scSettings.handle = OpenDemandScanHandle();
		if (0 != this.scSettings.handle)
		{
			// Same steps as runRAScanner; only scan_type differs.
			this.scSettings.scan_type = SC_TYPE_DM;
			new Thread(this).start();
		}
		result = (0 != this.scSettings.handle);
		return result;
	}
	
	/** 
	 * Closes current scan handle.
	 */
	public void CloseScanHandle()
	{
		// Passes whatever handle the last run stored, which is 0 if opening failed.
		CloseDemandScanHandle(this.scSettings.handle);
	}
	
	/** 
	 * Takes the next infected object name from the table. 
	 * It may be repeatedly used to obtain all the names of detected threats.
	 *  
	 * @return Next object name on success, null if there are no more names.
	 */
	public String nextInfectedObject()
	{
		// Buffers are made on first use and dropped once the list ends, so a later call allocates
		// them again.
		if (null == this.objNameBuffer)
		{	//create buffers only when data is requested
			// Sizes equal MAX_PATH_LENGTH and MAX_THREAT_LENGTH.
			this.objNameBuffer 		= new byte[1024];
			this.objNameLength 		= new int[1];
			this.threatNameBuffer 	= new byte[256];
			this.threatNameLength 	= new int[1];
		}
		int result = TakeNextDemandThreat(this.scSettings.handle, this.objNameBuffer, this.objNameLength,
			this.threatNameBuffer, this.threatNameLength);
		if (0 == result)	{
			// Only the first length[0] bytes are decoded, using the platform default charset.
			this.infObjName = new String(this.objNameBuffer, 0, this.objNameLength[0]);
			this.threatName = new String(this.threatNameBuffer, 0, this.threatNameLength[0]);
		} else {
			// Any nonzero result, whether end of list or error, yields null here and also from
			// getThreatName.
			this.infObjName     = null;
			this.threatName     = null;
			//release buffers
			this.objNameBuffer 		= null;
			this.objNameLength 		= null;
			this.threatNameBuffer 	= null;
			this.threatNameLength 	= null;
		}
		return this.infObjName;
	}
	
	/** 
	 * Returns name of the detected threat.
	 *  
	 * @return Threat name.
	 */
	public String getThreatName() {	return this.threatName; }

	/** 
	 * Returns true when the scan was stopped (runflag is zero).
	 */
	public boolean IsUserCanceled() { return this.scSettings.runflag == 0; }
	
	/** 
	 * Returns the virus database version as "major.minor", or null when the database is not opened.
	 */
	public static String getVirusDbVersion(){
		String result = null;
		DbHeader dbHeader = getDbHeader();
		// Any nonzero status, including a database that is not opened, leaves the result null.
		if (0 == IsVirusDbOpened(dbHeader)){
			// The upper 16 bits hold the major part and the lower 16 the minor part; for example,
			// 0x00050003 gives "5.3".
			result = "" + (dbHeader.dbVersion >> 16) + "." + (dbHeader.dbVersion & 0xFFFF);
		}
		return result;
	}

	/** 
	 * Returns number of detected threats
	 *  
	 * @return Number of detected threats
	 */
	public int getThreatCount() { return this.threatCount; }

	/**
	 * Returns number of scanned files
	 * @return Number of scanned files
	 */
	public int getScannedFilesCount() {
		// Filled in by the native scan; it stays 0 until a scan has reported.
		return scSettings.scanned_files;
	}

	/** 
	 * Returns the scanner settings
	 */
	public ScannerSettings getScannerSettings(){ return this.scSettings; }
	
	/** 
	 * Sets the depth to which archives should be scanned. 
	 * Archives on deeper level than given by this call will not be scanned.
	 *  
	 * @param arch_nesting Given value to the scanner settings.
	 */
	public void setArchiveDepth(int arch_nesting) { this.scSettings.arch_nesting = arch_nesting; }
	
	/** 
	 * Sets whether the archive files should be scanned.
	 *  
	 * @param arch_scan Given value to the scanner settings.
	 */
	public void setArchivesScan(boolean arch_scan)
	{
		// The native settings fields are ints, so booleans are stored as 1 or 0.
		this.scSettings.arch_scan = arch_scan ? 1 : 0;
	}

	/** 
	 * Sets whether file extensions should be checked.
	 *  
	 * @param arch_scan Given value to the scanner settings.
	 */
	public void setExtensionsCheck(boolean arch_scan)
	{
		this.scSettings.check_extensions = arch_scan ? 1 : 0;
	}
	
	/** 
	 * Sets the masks of files that should be scanned.
	 *  
	 * @param extensions_mask Given mask to the scanner settings.
	 */
	public void setExtensionsMask(int extensions_mask) { this.scSettings.extensions_mask = extensions_mask; }
	
	/** 
	 * Determines whether heuristics should be turned on
	 *  
	 * @param heuristics specifies if heuristics should be turned on
	 */
	public void setHeuristics(boolean heuristics)
	{
		this.scSettings.heuristics = heuristics ? 1 : 0;
	}
	
	/** 
	 * Sets the callback for demand scan
	 *  
	 * @param scContext listener
	 */
	public void setScannerContext(ScanListener scContext)
	{
		this.scContext = scContext;
	}

	/**
	 * Scan only one file without need of demand settings.
	 * @param filename Scanned file.
	 * @return  First found threat name, null when file is ok.
	 */
	public static String runScanOneFile(String filename, ScannerSettings scSettings){
		String result = null;
		// 256 bytes, the MAX_THREAT_LENGTH limit.
		byte[] threatName = new byte[256];
		int[] length = new int[1];

		// scan_time_ms first holds the start time and is then replaced by the elapsed time. For
		// example, a start of 1000 and an end of 1250 leave 250.
		scSettings.scan_time_ms = System.currentTimeMillis();
		// Any other result, errors included, returns null, the same as a clean file.
		if (ScannerWrappers.SCANNER_VIRUS_FOUND == StartOneFileScan(filename.getBytes(), scSettings, threatName, length))
			result = new String(threatName, 0, length[0]);
		scSettings.scan_time_ms = System.currentTimeMillis() - scSettings.scan_time_ms;
		return result;
	}

	/**
	 * Gets database header structure. 
	 * @return  Database header structure.
	 */
	public static DbHeader getDbHeader(){
		return new DbHeader();
	}

	/**
	 * Adds file to quarantine.
	 * @return  result of QuarantineInsert
	 */
	public static int addQuarantine(String src, String name, int flags){
		// Both strings are encoded in the platform default charset; a null src or name throws
		// NullPointerException.
		return QuarantineInsert(src.getBytes(), name.getBytes(), flags);
	}

	/**
	 * Starts on demand scan on separate thread
	 */
	@Override
	public void run() {
		scSettings.scan_time_ms = System.currentTimeMillis();
		// Paths are scanned one after another on the same handle; a zero runflag after any of them
		// skips the rest.
		for (int i = 0; i < paths.length; i++){
			StartOnDemandScan(paths[i].getBytes(), scSettings);
			if (scSettings.runflag == 0) break;	//scan was canceled
		}
		byte[] objectNameBuffer = new byte[1024];
		int[]  objectNameSize = new int[1];
		int[]  proccessed = new int[1], threats = new int[1]; 
		// Only the threat count is kept; the object name and the processed count are discarded.
		GetDemandCurrentStatus(this.scSettings.handle, objectNameBuffer, objectNameSize, proccessed, threats);
		this.threatCount = threats[0];
		scSettings.scan_time_ms = System.currentTimeMillis() - scSettings.scan_time_ms;
		if (scContext != null) {
			// The listener runs on the scan thread before the handle is closed, so it can still
			// call nextInfectedObject. With no listener, the handle stays open until
			// CloseScanHandle.
			scContext.onScanFinished(scSettings);
			CloseDemandScanHandle(scSettings.handle);	//closes currently opened handle
		}
	}

	/**
	 * Set paths to SDCard
	 * @param paths
	 */
	public void setSdcardsPaths(String[] paths) {
		// Static native call; it does not use this instance or its handle.
		SetSdcardsPaths(paths);
	}
}

package com.quanorix.emswbe.jniwrappers;

/**
 * Holds the open handle and read state; each object reads one log at a time.
 */
abstract class LogRecordBase
{
	/**
	 * The first readNextRecord asks for record id 1. readBuffer receives the handle from
	 * LogReadOpen; null marks failure and is what closeLogHandle checks.
	 */
	public boolean openLogHandle(int type, int param_id){
		boolean result = true;
		this.recordHandle = type;
		this.recordCounter = 1;
		this.readBuffer = new byte[4];
		// Holds the text of the record being read; string offsets point into it.
		this.textBuffer = new byte[4096];
		this.textOffsets = new int[1];
		this.textOffsetHolder = new int[1];
		this.recordHeader = LogWrappers.getLogWrappers().getLogRecordHeader();
		if (0 != LogWrappers.LogReadOpen(type, param_id, this.readBuffer)){
			this.readBuffer = null;
		}

		result = null != this.readBuffer; 
		return  result;
	}

	public void closeLogHandle(){
		if (null != readBuffer)
			LogWrappers.LogReadClose(this.readBuffer);
	}

	public boolean openFiltered(int log_type){
		return openLogHandle(log_type, 0);
	}
	
	/**
	 * Reads the next record in the current log. The first call to this method initiates the read process
	 * and returns the first log object. Should be called repetitively to read all values in sequence.
	 * @param record  method fills this log entry structure by values.
	 * On return, the log entry structure object is filled by values from the current record.
	 */
	public int readNextRecord(Object record) {
		int result = readRecord(record, this.recordCounter);
		// The next request is the read record's id plus 1; for example, reading record 7 makes the
		// next call ask for 8.
		this.recordCounter 	= this.recordHeader.recId + 1;
		return result;
	}

	/**
	 * Reads the record with the given id into the given structure, using the current filter type.
	 */
	public int readRecord(Object record, int record_id) {
		return LogWrappers.LogReadRecord(this.readBuffer, this.recordHeader, record, this.textOffsetHolder, this.textBuffer, this.textOffsets, this.recordHandle, record_id, this.filterType);
	}
	
	/**
	 * Steps the record counter back by one.
	 */
	public void rewindRecord(){
		// After reading record 7 the counter is 8, so rewinding makes the next read ask for 7
		// again.
		this.recordCounter--;
	}
	
	/**
	 * Helper method which converts string from the record log to string.
	 * @param text_offset - offset of the text in the text buffer
	 * @param text_len - length of the text
	 */
	public String readString(int text_offset, int text_len){
		// Log offsets are turned into indices into textBuffer; for example, offset 1050 with base
		// 1000 gives index 50. Text is decoded in the default charset.
		return new String( this.textBuffer, text_offset - this.getBaseOffset(), text_len);
	}
	
	/**
	 * Reads the header of the opened log.
	 * @param record_header Method gets header of actual log to read data
	 */	
	public int readHeader(Object record_header) {
		return LogWrappers.LogReadHeader(this.readBuffer, record_header, this.textOffsetHolder, this.textBuffer, this.textOffsets, this.recordHandle);
	}
	

	/**
	 * Getter for the record header utc returned by LogReadRecord
	 */
	public int getUtc32(){
		return this.recordHeader.utc32;
	}
	
	/**
	 * Returns the optional log entry flags.
	 */
	public int getReadFlags() { return readFlags; }

	/**
	 * Sets the record type filter used when reading records.
	 * @param filter_type
	 */
	public void setFilterType(int filter_type){
		this.filterType = filter_type;
	}

	/**
	 * Returns id of the last record of the given log, or -1 on error.
	 * @param db_type log type
	 */
	public int getLastId(int db_type){
		int[] id = new int[1];
		if (0 != LogWrappers.LogGetLastId(db_type, id) )
			id[0] = -1;
		return  id[0];
	}

	/**
	 * Null becomes an empty array, so callers get size 0 instead of an exception.
	 */
	public byte[] toBytes(String str){
		byte[] result = new byte[0];
		if (null != str)
			result = str.getBytes();
		return result;
	}

	/**
	 * Offset of the text buffer start, as returned by the last read.
	 */
	public int getBaseOffset() {
		return this.textOffsetHolder[0];
	}
	
	private int                  			readFlags  = 0; //always zero
	private int                  			recordHandle;
	private byte[]               			readBuffer; 
	private byte[]               			textBuffer;     
	private int[]                			textOffsets;
	private int[]                			textOffsetHolder;
	private LogWrappers.LogRecordHeader     recordHeader;
	private int                  			recordCounter;
	/**
	 * Stays 0 until set, and once set it applies to every later read on this object.
	 */
	private int							    filterType = 0;
}

/*
 * Fills a native debug record through its setters, then addDebug hands the record and message
 * bytes to LogWrappers.LogAddDebug.
 */
package com.quanorix.emswbe.jniwrappers;

public class DebugLogEntry extends LogRecordBase {
	
	public static DebugLogEntry create(){
		return new DebugLogEntry();
	}

	private DebugLogEntry()
	{
		this.debugRecord = LogWrappers.getLogWrappers().getLogDebug();
	}

	public void setDebugLevel(int level){
		this.debugRecord.level = level;
	}

	public void setDebugMessage(String message){
		this.debugMessage = toBytes(message);
		// A null message becomes zero bytes, so msgSize is then 0.
		this.debugRecord.msgSize = this.debugMessage.length;
	}

	public int addDebug(){
		return LogWrappers.LogAddDebug(this.debugRecord, this.debugMessage, this.getReadFlags());
	}

	private LogWrappers.LogDebug debugRecord;
	private byte[] debugMessage;
}

package com.quanorix.emswbe.jniwrappers;

/**
 * Actions stored with a threat log record (ThreatLogEntry.setAction). They hold the same values
 * the on-access code writes through ThreatLogEntry's OBJ_TYPE_* constants.
 */
public class ThreatAction {
	public static int ACTION_DELETE		= ThreatLogEntry.OBJ_TYPE_UNKNOWN;
	public static int ACTION_REPORT		= ThreatLogEntry.OBJ_TYPE_FILE;
	public static int ACTION_QUARANTINE	= ThreatLogEntry.OBJ_TYPE_MEMORY;
}

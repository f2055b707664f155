/*
 * Serializable record filled from a ThreatLogEntry, with type and code constants.
 */
package com.quanorix.emswbe.library;

import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;

import java.io.Serializable;

/**
 * Product info container
 */
public class ProductInfo implements Serializable {

	public int version;
	public long timestamp;
	public int size;
	public int count;
	public String name;
	public String path;

	public ProductInfo() {
	}

	/**
	 * Field names differ from their sources: version holds the action, size the object type, count
	 * the scanner id, name the object name and path the virus name.
	 */
	public ProductInfo(ThreatLogEntry data) {
		version = data.getAction();
		timestamp = data.getUtc32();
		size = data.getObjType();
		count = data.getScannerId();
		name = data.readObjNameText();
		path = data.readVirusNameText();
	}

	// Packet info types
	public static int TYPE_FILE = 0;
	public static int TYPE_FOLDER = 1;
	public static int TYPE_APP = 2;
	public static int TYPE_OTHER = 3;

	// Product codes
	public static int CODE_BASE = 0x03010100;
	public static int CODE_UPDATE = 0x03010101;
}

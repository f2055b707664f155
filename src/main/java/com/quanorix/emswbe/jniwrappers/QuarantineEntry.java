/*
 * Holds one quarantine item's flags, paths, time value, and name and file bytes with sizes.
 */
package com.quanorix.emswbe.jniwrappers;

public class QuarantineEntry {
	public int		entryFlags;
	public String	srcPath;
	public String	destPath;
	public byte[]   nameData;
	public int      nameDataSize;
	public long     fileTimeValue;
	public byte[]   fileData;
	public int      fileDataSize;
}

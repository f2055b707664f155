/*
 * Orders File objects by their names with String.compareTo, which is case-sensitive, so "B" sorts
 * before "a".
 */
package com.quanorix.emswbe.antivirus;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator{
	final FileListAdapter flp;
	FileNameComparator( FileListAdapter listAdapter ) { flp = listAdapter; }
	public int compareByName(File o1, File o2) {
		return o1.getName().compareTo(o2.getName());
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((File) o1, (File) o2);
	}}

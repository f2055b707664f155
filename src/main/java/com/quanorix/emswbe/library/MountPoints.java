/*
 * Builds a list of storage mount paths by matching lines of /proc/mounts and
 * /system/etc/vold.fstab against three regular expressions, each yielding a device and a mount
 * path. getStoragePaths starts from the external storage directory and adds one path for each
 * device not yet seen. It then sorts the list and drops any path equal to or nested under an
 * earlier kept path. getExcludedPaths appends fixed system folders to that list.
 */
package com.quanorix.emswbe.library;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mount points object
 */
public class MountPoints {

	private MountPoints() {
	}

	/**
	 * Create mount rule
	 * 
	 * @param mask
	 *            mask
	 * @param beginField
	 *            beginField
	 * @param endField
	 *            endField
	 * @return instance of the PatternMatch
	 */
	private static PatternMatch createMountRule(String mask, int beginField, int endField) {
		PatternMatch rule = new PatternMatch();
		rule.pattern = Pattern.compile(mask);
		rule.endIndex = endField;
		rule.startIndex = beginField;
		return rule;
	}

	/**
	 * Get all mount points
	 * 
	 * @return All mount points
	 */
	public static List<String> getStoragePaths() {
		List<String> IDs = new LinkedList<String>();
		HashSet<String> pathsSet = new HashSet<String>();
		List<StringPair> mounts = new LinkedList<StringPair>();
		List<PatternMatch> mountRules = new LinkedList<PatternMatch>();
		// startIndex picks the device group and endIndex the mount path group, so this rule
		// records group 5 as the device and group 1 as the path.
		mountRules.add(createMountRule(
				"(?i)(/(mnt|storage|removable)/[^ ]+)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+))).+(/devices/[^ ]+)", 5, 1));
		mountRules.add(createMountRule("(?i)(/[^ ]+).+(/(mnt|storage|removable)/[^ ]+)(?=[ ]+fuse[ ]+)", 1, 2));
		mountRules.add(createMountRule("(?i)(/dev/block/vold.*?)(/(mnt|storage|removable)/.+?) vfat .*", 1, 2));
		mounts.addAll(readMountEntries("/proc/mounts", mountRules));
		mounts.addAll(readMountEntries("/system/etc/vold.fstab", mountRules));
		
		String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		IDs.add(externalStorage);
		
		HashSet<String> sternalStorageDevices = new HashSet<String>();
		// Devices already mounted at the external storage path are recorded first, so their other
		// mount paths are skipped below.
		for (StringPair pair : mounts) {
			if (pair.second.equals(externalStorage)) {
				sternalStorageDevices.add(pair.first);
			}
		}
		// Each new device contributes only its first listed path, and later paths of the same
		// device are ignored.
		for (StringPair pair : mounts) {
			if (!sternalStorageDevices.contains(pair.first)) {
				pathsSet.add(pair.second);
				sternalStorageDevices.add(pair.first);
			}
		}
		
		IDs.addAll(pathsSet);

		// A single space matches no absolute path, so the first sorted entry is never deleted.
		String lastExcluded = " ";
		List<String> del = new LinkedList<String>();
		Collections.sort(IDs);
		for (String excluded : IDs) {
			// Sorting puts a parent before its children, for example /storage/sdcard before
			// /storage/sdcard/ext; the child is deleted and lastExcluded stays at the parent so
			// deeper entries are caught too.
			if (excluded.equals(lastExcluded) || excluded.startsWith(lastExcluded + "/")) {
				del.add(excluded);
				excluded = lastExcluded;
			}
			
			lastExcluded = excluded;
		}
		
		IDs.removeAll(del);
		
		return IDs;
	}

	/**
	 * Read storage entries
	 * 
	 * @param mountFile
	 *            File with mount entries
	 * @param rRules
	 *            Rules used to match the lines
	 * @return List of matched entries
	 */
	private static List<StringPair> readMountEntries(String mountFile, List<PatternMatch> rRules) {
		BufferedReader reader = null;
		List<StringPair> res = new LinkedList<StringPair>();
		try {
			File fstab = new File(mountFile);
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fstab)));
			String line;
			while ((line = reader.readLine()) != null) {
				// Skips blank lines and lines starting with # as comments.
				if (line == null || line.length() == 0 || line.startsWith("#"))
					continue;
				for (PatternMatch code : rRules) {
					Matcher matcher = code.pattern.matcher(line);
					if (matcher.find()) {
						StringPair record = new StringPair();
						record.first = matcher.group(code.startIndex);
						record.second = matcher.group(code.endIndex);
						res.add(record);
						// Only the first matching rule produces a record for a line.
						break;
					}
				}
			}

			reader.close();
		} catch (Exception e) {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e1) {
					// Do nothing
				}
			}
		}
		return res;
	}

	/**
	 * Retrieve excluded paths
	 * 
	 * @return String of paths
	 */
	public static String[] getExcludedPaths() {
		List<String> list = new LinkedList<String>();
		list.addAll(getStoragePaths());
		list.add("/data/");
		list.add("/system/app/");
		list.add("/cache/");
		list.add("/system/etc/");
		list.add("/system/bin/");
		// The list holds at least the five fixed folders, so toArray allocates a new array of the
		// list's size.
		return list.toArray(new String[1]);
	}
}

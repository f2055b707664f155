/*
 * Serializable summary built from a ScanLogEntry, caller-supplied text and a list of entries.
 */
package com.quanorix.emswbe.library;

import com.quanorix.emswbe.jniwrappers.ScanLogEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanEntry implements Serializable {

	public int kind;
	public int flags;
	public String title;
	public String summary;
	public int category;
	public int level;
	public int subtype;
	public long firstSeen;
	public long duration;
	public int score;
	public String source;
	ArrayList entries = new ArrayList();
	public int count;
	public int priority;
	public int status;
	public long lastSeen;

	public ScanEntry() {

	}

	public ScanEntry(ScanLogEntry data, String title, String summary, ArrayList lentries) {
		kind = data.getTaskId();
		flags = data.getTaskType();
		category = data.getScannerId();
		// category and subtype both receive the scanner id.
		subtype = data.getScannerId();
		firstSeen = data.getUtcStart();
		lastSeen = data.getUtcStop();
		// Stop minus start; for example, a start of 100 and a stop of 160 give 60.
		duration = lastSeen - firstSeen;
		score = data.getTotal();
		count = data.getInfected();
		level = data.getDeleted();
		priority = data.getQuarantined();
		status = data.getStatus();
		this.title = data.getPathText();
		// The title argument goes to source, and the path text set above is replaced by summary on
		// the next line.
		this.source = title;
		this.title = summary;
		this.entries = lentries;
		// Holds the virus database version as text, not the summary argument.
		this.summary = "" + data.getVirusDbVer();
	}
}

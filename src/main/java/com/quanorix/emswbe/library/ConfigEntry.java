/*
 * Serializable holder of public fields, where the six-argument constructor sets title, body,
 * status, priority, hint and target.
 */
package com.quanorix.emswbe.library;

import com.quanorix.emswbe.antivirus.ScanStateHolder;

import java.io.Serializable;

public class ConfigEntry implements Serializable {

	public String title;
	public String body;
	public int status;
	public int priority;
	/**
	 * Neither constructor assigns level, so every entry keeps this default unless a caller
	 * overwrites the public field.
	 */
	public int level = ScanStateHolder.threatSourceOnDemand;
	public String hint;
	public String target;

	public ConfigEntry() {
	}

	public ConfigEntry(String title, String body, int status, int priority, String hint, String target) {
		this.title = title;
		this.body = body;
		this.status = status;
		this.priority = priority;
		this.hint = hint;
		this.target = target;
	}
}

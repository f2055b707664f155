/*
 * Holds the display name and level bits that Logger caches per class.
 */
package com.quanorix.emswbe.logging;

public class LogTag {

	private Class tagClass;
	private String name;
	private int level;

	public LogTag(Class cls, int level) {
		name = cls.getSimpleName() ;
		// Anonymous classes have an empty simple name and fall back to getName; the trailing space
		// separates name from text.
		name  = name .equals("") ? cls.getName() : name  ;
		name += " " ;
		this.tagClass = cls;
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	public String getName() {
		return this.name;
	}

}

package com.quanorix.emswbe.library;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.DebugLogEntry;
import com.quanorix.emswbe.settings.Preferences;

/**
 * ProtectionFlags for controlling of application stability
 */
public class ProtectionFlags {
	private static final ProtectionFlags instance = new ProtectionFlags();
	Preferences settings;

	private ProtectionFlags() {
		EmsApplication app = (EmsApplication) EmsApplication.getAppContext().getApplicationContext();
		settings = app.getSettings();
	}

	public static ProtectionFlags getInstance() {

		return instance;
	}

	/**
	 * Stack trace to string
	 * 
	 * @param elems
	 *            Elements
	 * @return String
	 */
	public static String stackTraceToString(StackTraceElement[] elems) {
		StringBuilder sbuf = new StringBuilder();
		for (int i = 0; i < elems.length; i++) {
			sbuf.append(elems[i].getLineNumber()).append(": ").append(elems[i].getClassName()).append(".")
					.append(elems[i].getMethodName()).append("\n");
		}
		return sbuf.toString();
	}

	/**
	 * Enabling flag
	 * 
	 * @param localFlags
	 *            Local flags
	 */
	public void enableFlags(int localFlags) {
		int res = settings.getIntOrZero("20005");
		res |= localFlags;
		settings.setInt("20005", res);
	}

	/**
	 * Writes a debug log entry if the given flags are set
	 * 
	 * @param localFlags
	 *            Flags
	 * @param level
	 *            Level
	 * @param category
	 *            Category
	 * @param description
	 *            Description of the problem
	 */
	public void sendLog(int localFlags, int level, int category, String description) {
		if (isFlagSet(localFlags)) {
			DebugLogEntry m_DebugEntry = DebugLogEntry.create();
			m_DebugEntry.setDebugMessage(description);
			m_DebugEntry.setDebugLevel(level);
			m_DebugEntry.addDebug();
		}
	}

	/**
	 * Reset flags
	 * 
	 */
	public void clearFlags() {
		settings.setInt("20005", 0);
	}

	/**
	 * Verification of the flag
	 * 
	 * @param localFlags
	 *            Local flags
	 * 
	 * @return true if flag exists, false of not
	 */
	public boolean isFlagSet(int localFlags) {

		return (settings.getIntOrZero("20005") & localFlags) > 0;
	}

	/**
	 * Retrieve flags
	 * 
	 * @return Value of stored flags
	 */
	public int getFlags() {

		return settings.getIntOrZero("20005");
	}
}

/*
 * Formats and routes log lines for a class. The first call for a class builds a LogTag from its
 * LogLevel annotation and caches it. A line is produced only when the tag's level shares a bit
 * with the current ProtectionFlags flags. The text goes to Android logcat when
 * LogFile.loggingEnabled is set, and otherwise to ProtectionFlags.sendLog. One static lock guards
 * the tag table and the shared buffer.
 */
package com.quanorix.emswbe.logging;

import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Logger {
	/**
	 * Tested against logLevel before logcat output; -1 lets every nonzero level through, while a
	 * level of 0 never reaches logcat.
	 */
	public static int levelMask = -1;

	private static Hashtable tags = new Hashtable();

	private static LogTag createTag(final Class cls) {
		// This level is kept when the class carries no LogLevel annotation.
		int level = 256;
		LogLevel ll;
		Annotation[] annotations = cls.getAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation instanceof LogLevel) {
				ll = (LogLevel) annotation; // extract annotation
				level = ll.value();
			}
		}
		LogTag tag = new LogTag(cls, level);
		tags.put(cls, tag);
		return tag;
	}

	private static Lock lock = new ReentrantLock();

	/**
	 * Reused and cleared for each line, so it is touched only while lock is held.
	 */
	private static StringBuilder buffer = new StringBuilder();

	public static void log(final int logLevel, final Class sourceClass, final Object... text) {
		// bitwise use of flags - the tag's level must match for the message to be logged
		LogTag tag;

		lock.lock();

		tag = (LogTag) tags.get(sourceClass);

		if (tag == null)
			tag = createTag(sourceClass);
		// A tag level of 256 with flags 768 gives 256, so the line is built; with flags 512 the
		// result is 0 and the call only unlocks.
		if ((tag.getLevel() & ProtectionFlags.getInstance().getFlags()) != 0) {
			buffer.delete(0, buffer.length());
			// Bit 1 gives "+ " and bit 0x20 gives "- ", checked in that order; Preferences logs 1
			// on entry to a setter and 32 on exit.
			if ((logLevel & 1) != 0)
				buffer.append("+ ");
			else if ((logLevel & 0x20) != 0)
				buffer.append("- ");
			else
				buffer.append("  ");

			buffer.append(tag.getName());
			if (text != null) {
				for (final Object t : text) {
					// An Object[] argument is flattened one level, with null elements printed as
					// NULL; an exception contributes its full stack trace.
					if (t instanceof Object[]) {
						for (final Object i : (Object[]) t) {
							buffer.append((i != null) ? i.toString() : "NULL");
						}
					} else if (t instanceof Exception) {
						final StringWriter sw = new StringWriter();
						final PrintWriter pw = new PrintWriter(sw);
						((Exception) t).printStackTrace(pw);
						buffer.append(sw.toString());
					} else {
						buffer.append((t != null) ? t.toString() : "NULL");
					}
				}

			}

			if (LogFile.loggingEnabled) {
				if ((levelMask & logLevel) != 0) {
					// Bit 0x10 selects error output and any other level debug output, both under
					// the tag "Ems".
					if ((logLevel & 0x10) != 0)
						Log.e("Ems", buffer.toString());
					else
						Log.d("Ems", buffer.toString());
				}
			} else {
				final String msg = "Ems: " + buffer.toString();
				// Passes the tag's level, not the call's logLevel.
				ProtectionFlags.getInstance().sendLog(tag.getLevel(), 0, 50331904, msg);
			}
		}
		lock.unlock();
	}
}

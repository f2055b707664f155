package com.quanorix.emswbe.antispam;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.jniwrappers.AntispamLogEntry;
import com.quanorix.emswbe.library.AntispamLogValues;
import com.quanorix.emswbe.library.ProtectionFlags;

/**
 * Holds the one rules list used by the receiver and the monitor thread, writes blocked messages to
 * the antispam log and removes received MMS from blocked senders.
 */
public class AntispamFilter
{
	static final Uri MMS_URI = Uri.parse("content://mms");
	/**
	 * Address type of the sender in the MMS address table.
	 */
	static final int MMS_ADDR_TYPE_FROM = 137;

	static AntispamRulesList rulesList = null;

	/**
	 * Id of the newest MMS already seen; only newer ones are checked.
	 */
	static long lastMmsId = 0;

	/**
	 * Creates the rules list once and notes the MMS already stored.
	 */
	public static void initAntispamFilter(ContentResolver cr, Context context)
	{
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamFilter.initAntispamFilter() += entering method ...");
		if (rulesList == null)
		{
			rulesList = new AntispamRulesList(context);
		}
		readActualMmsFromDb(cr, context);
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamFilter.initAntispamFilter() -= leaving method ...");
	}

	/**
	 * Rebuilds the rules from the rules list manager.
	 */
	public static void updateAntispamFilter(Context context)
	{
		if (rulesList == null)
		{
			initAntispamFilter(context.getContentResolver(), context);
		}
		else
		{
			rulesList.loadRules();
		}
	}

	/**
	 * Reads the antispam settings again.
	 */
	public static void updateAntispamSettings(Context context)
	{
		if (rulesList == null)
		{
			initAntispamFilter(context.getContentResolver(), context);
		}
		else
		{
			rulesList.loadSettings();
		}
	}

	/**
	 * Writes a message to the antispam log, the sender as "Name (number)" when it is a contact.
	 */
	public static void add2AntispamLog(String addr, String body, int type, int state)
	{
		try
		{
			AntispamLogEntry logEntry = AntispamLogEntry.create();
			logEntry.setSender(rulesList != null ? rulesList.getContactName(addr) : addr);
			logEntry.setMessage(body, type);
			logEntry.setSpam(state);
			logEntry.addAntispam();
		}
		catch (Exception e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
			ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamFilter.add2AntispamLog() == Exception:message = " + e.getMessage());
		}
	}

	/**
	 * Checks the MMS received since the last call; those whose sender is blocked for MMS are
	 * deleted and logged.
	 * @return the number of MMS deleted
	 */
	public static int processReceivedMms(ContentResolver cr, Context context)
	{
		int deleted = 0;
		Cursor cur = null;
		try
		{
			cur = cr.query(MMS_URI, new String[] {"_id", "sub"}, "_id > ?", new String[] {String.valueOf(lastMmsId)}, "_id");
			while (cur != null && cur.moveToNext())
			{
				long id = cur.getLong(0);
				lastMmsId = Math.max(lastMmsId, id);
				String addr = getMmsSender(cr, id);
				if ((addr != null) && (rulesList.checkNumber(1, addr) == 1))
				{
					if (cr.delete(ContentUris.withAppendedId(MMS_URI, id), null, null) > 0)
					{
						ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamFilter.processReceivedMms() == deleted MMS from " + addr);
						add2AntispamLog(addr, cur.getString(1), AntispamLogValues.LOGTYPE_MMS, AntispamLogValues.BLOCKED);
						deleted++;
					}
				}
			}
		}
		catch (Exception e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
			ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamFilter.processReceivedMms() == Exception:message = " + e.getMessage());
		}
		finally
		{
			if (cur != null) cur.close();
		}
		return deleted;
	}

	/**
	 * Notes the newest MMS in the database, so that only MMS received later are checked.
	 */
	public static void readActualMmsFromDb(ContentResolver cr, Context context)
	{
		Cursor cur = null;
		try
		{
			cur = cr.query(MMS_URI, new String[] {"_id"}, null, null, "_id DESC");
			if (cur != null && cur.moveToFirst())
			{
				lastMmsId = cur.getLong(0);
			}
		}
		catch (Exception e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
		}
		finally
		{
			if (cur != null) cur.close();
		}
	}

	private static String getMmsSender(ContentResolver cr, long id)
	{
		String addr = null;
		Cursor cur = cr.query(Uri.withAppendedPath(ContentUris.withAppendedId(MMS_URI, id), "addr"), new String[] {"address"},
				"type = ?", new String[] {String.valueOf(MMS_ADDR_TYPE_FROM)}, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				addr = cur.getString(0);
			}
			cur.close();
		}
		return addr;
	}
}

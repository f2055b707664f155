package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * CommandStore backed by an app-private file, with one ImeiImsiRecord per line.
 */
public class SimCardFileIO implements CommandStore
{
	final Context context;

	public SimCardFileIO(Context c)
	{
		context = c;
	}

	/**
	 * Returns null when the file is missing or cannot be read, and an empty list for an empty
	 * file. Callers must tell these two cases apart.
	 */
	@Override
	public List load(String name)
	{
		FileInputStream inputStream = null;
		DataInputStream dataIn = null;
		String strLine;
		SimCardRecord record;
		BufferedReader br = null;
		List list = null;
		try
		{
			if(LogFile.loggingEnabled)
			{
				Log.i("Ems", "Reading SIM cards from file");
			}
			list = new ArrayList();
			inputStream = context.openFileInput(name);

			dataIn = new DataInputStream(inputStream);
			br = new BufferedReader(new InputStreamReader(dataIn));
			while((strLine = br.readLine()) != null)
			{
				// Lines that parse rejects with null are skipped without a report.
				record = ImeiImsiRecord.parse(strLine);
				if(record != null)
				{
					list.add(record);
				}
			}
			if(LogFile.loggingEnabled)
			{
				Log.i("Ems", "There were " + String.valueOf(list.size()) + " SIM cards readed");
			}
			// Closing the BufferedReader also closes the streams it wraps. The finally block
			// closes it again only if it is still set.
			if(br != null)
			{
				br.close();
			}
			if(inputStream != null)
			{
				inputStream.close();
			}
		}
		catch(FileNotFoundException ex)
		{
			list = null;
			ProtectionFlags.getInstance().sendLog(
						4,
						-1073741824,
						50332928,
						"SimCardFileIO.readFile().catch+=" + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(
						4,
						-1073741824,
						50332928,
						"SimCardFileIO.readFile().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

			if(LogFile.loggingEnabled)
			{
				Log.d("EMS_ANTITHEFT", String.valueOf(ex.getMessage()));
			}
		}
		catch(IOException ex)
		{
			list = null;
			ProtectionFlags.getInstance().sendLog(
						4,
						-1073741824,
						50332928,
						"SimCardFileIO.readFile().catch+=" + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(
						4,
						-1073741824,
						50332928,
						"SimCardFileIO.readFile().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

			if(LogFile.loggingEnabled)
			{
				Log.d("EMS_ANTITHEFT", String.valueOf(ex.getMessage()));
			}
			if(LogFile.loggingEnabled)
			{
				ex.printStackTrace();
			}
		}
		finally
		{
			if(br != null)
			{
				try
				{
					br.close();
					br = null;
				}
				catch(IOException ex)
				{
					if(LogFile.loggingEnabled)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Saves the given SIM card records into the file.
	 * 
	 * @param name
	 *        the name of the file to write.
	 * @param list
	 *        the records to save.
	 * @return <code>true</code> if the contents were saved to the file,
	 *         otherwise <code>false</code>.
	 */
	@Override
	public boolean save(String name, List list)
	{
		// The list must not be null. MODE_PRIVATE truncates the file, so the list replaces all
		// earlier records.
		boolean wordSaved = false;
		SimCardRecord record;
		FileOutputStream out = null;
		if(LogFile.loggingEnabled)
		{
			Log.i("Ems", "Storing a total count of " + String.valueOf(list.size()) + " SIM cards");
		}

		try
		{
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			for(int i = 0; i < list.size(); i++)
			{
				record = (SimCardRecord) list.get(i);
				record.writeTo(out);
			}
			// Set only after every record was written, so a failure part way through returns
			// false.
			wordSaved = true;
		}
		catch(FileNotFoundException ex)
		{
			ProtectionFlags.getInstance().sendLog(
						4,
						-1073741824,
						50332928,
						"SimCardFileIO.readFile().catch+=" + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(
						4,
						-1073741824,
						50332928,
						"SimCardFileIO.readFile().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

			if(LogFile.loggingEnabled)
			{
				Log.d("EMS_ANTITHEFT", String.valueOf(ex.getMessage()));
			}
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException ex)
				{
					if(LogFile.loggingEnabled)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		return(wordSaved);
	}
}

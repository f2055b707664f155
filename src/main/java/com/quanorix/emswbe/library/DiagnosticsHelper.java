/*
 * Holds three independent helpers: a hex MD5 id built from the current time plus a random number,
 * a dialog offering to open the Knowledge Base, and a text dump of the device log. The dialog
 * method wires its buttons to KnowledgeBaseClickListener and DismissClickListener, handing them
 * the dialog it has just shown.
 */
package com.quanorix.emswbe.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Contains methods to help with Knowledge Base and logging
 */
public class DiagnosticsHelper
{

	/**
	 * Generation of unique id
	 * 
	 * @return generated id
	 */
	public String generateUniqueId()
	{
		String uniqueId;

		// The timestamp has one-second resolution, so the random suffix of 0 to 9998 appended
		// below is what separates ids made within the same second.
		DateFormat df = new SimpleDateFormat("MM dd, yyyy HH:mm:ss a");
		String fullDate = df.format(new Date());
		Random random = new Random();
		fullDate += "." + random.nextInt(9999);

		try
		{
			MessageDigest diggydat = MessageDigest.getInstance("MD5");
			diggydat.update(fullDate.getBytes());
			byte[] bytes = diggydat.digest();

			StringBuffer hexString = new StringBuffer();

			for (int counter = 0; counter < bytes.length; counter = counter + 1)
			{
				// Masking with 0xFF undoes sign extension: byte -1 becomes 255, giving "ff"; byte
				// 5 gives "5", which the loop pads to "05". The 16 digest bytes therefore always
				// give 32 hex characters.
				StringBuffer buffer = new StringBuffer(Integer.toHexString(0xFF & bytes[counter]));
				while (buffer.length() < 2)
				{
					buffer.insert(0, "0");
				}
				hexString.append(buffer);
			}
			uniqueId = hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// If MD5 is unavailable the caller gets the empty string instead of an exception.
			uniqueId = "";
			e.printStackTrace();
		}

		return uniqueId;
	}

	/**
	 * Shows dialog offering to open the Knowledge Base
	 * 
	 * @param activity
	 *            activity that is calling this method and will host the dialog
	 */
	public void showKnowledgeBaseDialog(final Activity activity)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));
		Button buttonPositive = (Button) view.findViewById(R.id.buttonPositive);
		buttonPositive.setText(R.string.Button_Go);
		Button buttonNegative = (Button) view.findViewById(R.id.buttonNegative);
		buttonNegative.setText(R.string.Button_Continue);
		TextView dialogTitle = (TextView) view.findViewById(R.id.textViewDialogTitle);
		dialogTitle.setText(activity.getResources().getString(R.string.FeedBack_KB_header));
		TextView message = (TextView) view.findViewById(R.id.textViewMessage);
		message.setText(activity.getResources().getString(R.string.FeedBack_KB_message));
		try
		{
			// Builder.show() creates and displays an empty dialog, and its content is replaced
			// with the inflated view only afterwards.
			AlertDialog dialog = new AlertDialog.Builder(activity).show();
			dialog.setContentView(view);
			Window window = activity.getWindow();
			if (window != null)
			{
				int width = window.getWindowManager().getDefaultDisplay().getWidth();
				// The dialog is made 40 pixels narrower than the display, so a 480-pixel display
				// gives 440.
				width -= 40;
				dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Listeners are attached only in this branch, so with a null activity window the
				// dialog appears with inert buttons.
				buttonPositive.setOnClickListener(new KnowledgeBaseClickListener(this, dialog, activity));
				buttonNegative.setOnClickListener(new DismissClickListener(this, dialog));
			}
		}
		catch (WindowManager.BadTokenException e)
		{
			// A BadTokenException, raised when the activity can no longer host a window, is
			// swallowed and logged only when logging is enabled.
			if (LogFile.loggingEnabled)
				Log.d("Ems", String.valueOf(e.getMessage()));
		}

	}

	/**
	 * Read logcat
	 * 
	 * @return logcat as string
	 */
	public String readLogcat()
	{
		String logString = "";

		final StringBuilder log = new StringBuilder();
		BufferedReader bufferedReader = null;
		Process process = null;
		try
		{
			// -d makes logcat print the current buffer and exit, so the read loop ends at end of
			// stream; -v long selects the multi-line entry format.
			process = Runtime.getRuntime().exec("logcat -d -v long");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = "";
			while ((line = bufferedReader.readLine()) != null)
			{
				log.append(line + "\n");
			}
			if (log != null)
				logString = log.toString();
		}
		catch (IOException e)
		{
			// On a read failure the method returns the empty string, because logString is assigned
			// only after the whole read has completed.
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "FeedBackActivity.logData().catch+=" + e.getMessage());
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "FeedbackActivity.logData().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
		}
		finally
		{
			// Cleanup runs on both success and failure: the reader is closed first, then the child
			// process is destroyed.
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (process != null)
				process.destroy();
		}
		return logString;
	}
}

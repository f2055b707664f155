/*
 * Shows a pending update, read back from settings keys 40090007 and 40090008, and hands its
 * buttons to listeners that act on it. The download listener opens the stored downlink and clears
 * both keys; the cancel listener sets flag 90006, refreshes security status and finishes this
 * activity.
 */
package com.quanorix.emswbe.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;

public class VersionCheckActivity extends Activity {

	TextView textViewInfo;
	Button myPositiveButton;
	Button myNegativeButton;

	/**
	 * Read by VersionCheckDownloadListener when the positive button is clicked.
	 */
	String downlink;
	String version;

	/**
	 * Shows the new version information and sets up listeners which handle user click.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_check_layout);

		// version and downlink are stored by VersionChecker
		version = ((EmsApplication) getApplicationContext().getApplicationContext()).getSettings().getString("40090007");
		downlink = ((EmsApplication) getApplicationContext().getApplicationContext()).getSettings().getString("40090008");

		textViewInfo = (TextView) findViewById(R.id.textViewInfo);

		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append(getApplicationContext().getResources().getString(R.string.UpdateSettings_Version_check_1));
		// With version 3.4 the text is the first string, " 3.4", a newline, then the second
		// string.
		messageBuffer.append(" " + version + "\n");
		messageBuffer.append(getApplicationContext().getResources().getString(R.string.UpdateSettings_Version_check_2));
		textViewInfo.setText(messageBuffer.toString());

		myPositiveButton = (Button) findViewById(R.id.buttonPositive);
		myNegativeButton = (Button) findViewById(R.id.buttonNegative);

		myPositiveButton.setOnClickListener(new VersionCheckDownloadListener(this));
		myNegativeButton.setOnClickListener(new VersionCheckCancelListener(this));
	}
}

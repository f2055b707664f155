/*
 * Shows one antispam log entry. The contact, date and message extras from the launching intent
 * fill three text views. DATE_KEY holds seconds as a decimal string and is multiplied by 1000 for
 * Date, so "1000" becomes 1,000,000 ms. A non-numeric date throws, and the exception is caught and
 * logged, which leaves the message view unset.
 */
package com.quanorix.emswbe.antispam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Tools;

import java.util.Date;

public class AntispamLogDetailActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_logdetail_layout);
		
			TextView theTitleTextView = (TextView)findViewById(R.id.textViewLogDetailTitle);
			TextView theDateTextView = (TextView)findViewById(R.id.textViewLogDetailDate);
			TextView theMsgTextView = (TextView)findViewById(R.id.textViewLogDetailMsg);
			
			Intent theIntent = getIntent();
			if(theIntent != null) {
				theTitleTextView.setText(theIntent.getStringExtra("CONTACT_KEY"));
				String theDate = theIntent.getStringExtra("DATE_KEY");
				// A blank or missing date leaves the date view with its layout text, and the
				// message is still filled in.
				if (!Tools.isBlank(theDate)) {
					Long theTimeInMs = Long.parseLong(theDate) * 1000L;
					Date theDateOfLog = new Date(theTimeInMs);
					theDateTextView.setText(theDateOfLog.toLocaleString());
				}
				theMsgTextView.setText(theIntent.getStringExtra("MSGBODY_KEY"));
			}
		} catch ( Exception ex ) {
			Log.e("Ems", "-AntispamLogDetailActivity onCreate catch");
		}
	}

	
}

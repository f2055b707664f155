/*
 * Shows a list of blocked messages and calls read from the SMS and call log readers. onCreate
 * loads localized labels and attaches an adapter to the list view. Every onStart clears the
 * adapter and refills it: first all SMS/MMS entries, then only the calls flagged as blocked. Each
 * entry gets a localized type label and a "phone" prefix, and the list is then sorted by date
 * through LogDateComparator. Any exception in onCreate is only logged.
 */
package com.quanorix.emswbe.antispam;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.CallLogReader;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.jniwrappers.SmsLogReader;
import com.quanorix.emswbe.library.ModeValues;

import java.util.Collections;

public class AntispamLogsActivity extends  Activity {
	ListView myLogsListView;
	AntispamLogItemAdapter myLogItemAdapter;
	
	public static final String MSG_BODY  = "MSGBODY_KEY";
	public static final String CONTACT  = "CONTACT_KEY";
	public static final String DATE  = "DATE_KEY";

	/**
	 * Labels are cached once in onCreate; strPhone gets a trailing space so a number can be
	 * appended directly, e.g. "Phone " + "12345".
	 */
	String strBlockSMS, strBlockMMS, strBlockInCall, strBlockOutCall, strPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// nacitanie lokalizacnych hodnot
			strBlockSMS = getString(R.string.Antispam_STR_Blocked_SMS);
			strBlockMMS = getString(R.string.Antispam_STR_Blocked_MMS);
			strBlockInCall = getString(R.string.Antispam_STR_Blocked_InCall);
			strBlockOutCall = getString(R.string.Antispam_STR_Blocked_OutCall);
			strPhone = getString(R.string.Antispam_STR_Phone) + " ";
		    
			// The title feature has to be requested before setContentView; Android rejects feature
			// requests once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_logs_layout);
	
			myLogsListView = (ListView) findViewById(R.id.logsListView);
			// Throwing here jumps to the catch, so the click listener and the adapter are never
			// attached.
			if (null == myLogsListView) {
				throw new Exception("Invalid or wrong layout, cant find LogListView");
			}
			
			// Both constructor arguments are this activity.
			myLogsListView.setOnItemClickListener(new LogItemClickListener(AntispamLogsActivity.this, this));
			myLogItemAdapter = new AntispamLogItemAdapter(this, R.layout.listview_antispam_log_item);
			myLogsListView.setAdapter(myLogItemAdapter);
		}
		catch (Exception e){
			Log.e("Ems", "-AntispamLogsActivity onCreate catch");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.antispam_logs_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected menu item closes the screen, whichever item it was.
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // The list is rebuilt on each start, so returning to this screen shows entries logged in
        // the meantime.
        LoadLogs();
	}
	
	private void LoadLogs() {
		// The adapter is cleared first so a repeated onStart does not duplicate entries.
		myLogItemAdapter.clear();
		
        SmsLogReader oUnknownSmsLogEntry = SmsLogReader.getInstance();
        // If open() returns false, the SMS part is skipped; the loop runs while next() returns 0
        // and stops on any other value.
        if (oUnknownSmsLogEntry.open())
	        for (; oUnknownSmsLogEntry.next() == 0;) {
				String sEventType;
				AntispamEventType eEventType;
	        	// Any message type other than MSG_TYPE_SMS is labelled and typed as MMS.
	        	if (oUnknownSmsLogEntry.getEntry().msgType == SmsLogReader.MSG_TYPE_SMS) {
					sEventType = strBlockSMS;
					eEventType = AntispamEventType.In_SMS;
				}
	        	else {
	        		sEventType = strBlockMMS;
					eEventType = AntispamEventType.In_MMS;
	        	}
				// The value from getDate() is stored as text via String.valueOf.
				AntispamLogEntry oLogEntry = new AntispamLogEntry(
        			sEventType,
        			strPhone + oUnknownSmsLogEntry.getNumber(),
        			String.valueOf(oUnknownSmsLogEntry.getDate()),
        			eEventType);
				// Every SMS/MMS entry is added, with its body attached as extra, whereas calls are
				// filtered by the blocked flag below.
				myLogItemAdapter.add(oLogEntry.withExtra(oUnknownSmsLogEntry.getBody()));
	        }
        
        CallLogReader oCallLogEntry = CallLogReader.getInstance();
        if (oCallLogEntry.open())
	        for (; oCallLogEntry.next() == 0;) {
	        	LogWrappers.LogCall oCall = oCallLogEntry.getEntry();
				String sEventType;
				AntispamEventType eEventType;
	        	// Every call type other than CALL_TYPE_INCOMING is treated as outgoing.
	        	if (oCall.callType == CallLogReader.CALL_TYPE_INCOMING) {
					sEventType = strBlockInCall;
					eEventType = AntispamEventType.In_Call;
				}
	        	else {
	        		sEventType = strBlockOutCall;
					eEventType = AntispamEventType.Out_Call;
	        	}
	        	
	        	// Only calls whose blocked field equals FLAG_SET are listed.
	        	if (oCall.blocked == ModeValues.FLAG_SET)
		        	myLogItemAdapter.add(new AntispamLogEntry(
	        			sEventType,
	        			strPhone + oCallLogEntry.getNumber(),
	        			String.valueOf(oCallLogEntry.getDate()),
	        			eEventType));
	        }

        
		// sort the logs
        if (null != myLogItemAdapter && myLogItemAdapter.getCount() > 1)
	        Collections.sort(myLogItemAdapter.getItems(), new LogDateComparator(AntispamLogsActivity.this));
	}
}

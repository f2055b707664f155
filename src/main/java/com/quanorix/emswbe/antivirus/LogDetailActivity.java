/*
 * Displays the details of one on-demand scan log. onStart chooses a log id from the LOGFILE_NAME
 * extra or the last scan, opens it and reads its metadata and threat records into ConfigEntry
 * objects. These are wrapped in a ScanEntry whose fields fill the start time, a stopped-by-user
 * note, counts, the infected file list and the scan duration. The infected list starts collapsed
 * behind a show/hide row whose click listener is built with this activity. The show/hide views and
 * myIsShown are package-private, unlike the other fields.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.ScanEntry;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogDetailActivity extends Activity
{
	// Intent Extra Data
	public static final String LOGFILE_NAME = "SCANLOG_FILE";

	/**
	 * Forwards to Logger tagged with this class; calls here use type 1 on method entry, 32 on exit
	 * and 4 for steps in between.
	 */
	public static void DEBUG(final int type, final Object... message)
	{
		Logger.log( type, LogDetailActivity.class, message );
	}

    private TextView myStartedDate;
    private TextView myUserAction;
    private TextView myInfectedCount;
    private TextView myDeletedCount;
    private TextView myQuarantinedCount;
    private TextView myScanCount;
    private TextView myScanTime;
    private LinearLayout myShowHideRow;

    TextView myShowHideText;
    ImageView myShowHideImg;
    TextView myInfectedFiles;
    private TextView myHeader;
    private View mySeparator;

    /**
     * Set false in onCreate, matching the list text that showViriList leaves hidden.
     */
    boolean myIsShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DEBUG( 1, "onCreate savedInstanceState=" + savedInstanceState );

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.antivirus_logdetail_layout);
        myIsShown=false;
        myStartedDate = (TextView)findViewById(R.id.textViewLogStarted);
        myUserAction = (TextView)findViewById(R.id.textViewLogUserAction);
        myInfectedCount = (TextView)findViewById(R.id.textViewLogInfected);
        myDeletedCount = (TextView)findViewById(R.id.textViewLogDeleted);
        myQuarantinedCount = (TextView)findViewById(R.id.textViewLogQuarantined);

        myShowHideText=(TextView)findViewById(R.id.textViewShowHideState);
        myShowHideImg=(ImageView)findViewById(R.id.imageViewShowHideImg);
        myInfectedFiles=(TextView)findViewById(R.id.textViewInfectedList);

        myScanCount=(TextView)findViewById(R.id.textViewLogScanCount);
        myScanTime=(TextView)findViewById(R.id.textViewLogScanTime);

        myHeader=(TextView)findViewById(R.id.textViewLogHeader);
        myShowHideRow = (LinearLayout)findViewById(R.id.tableRowShowHide);

        mySeparator = (View) findViewById(R.id.viewSeparator);

        myShowHideRow.setOnClickListener(
                new ShowHideClickListener(this)
            );

        DEBUG( 32, "onCreate" );
    }

    @Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event )
	{
		DEBUG( 1, "onKeyDown" );
    	// Only back is consumed and finishes the activity; for other keys false is returned
    	// without calling the superclass.
    	boolean bRet = false;  //keep processing
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		finish();
    		bRet = true;
    	}
    	DEBUG( 32, "onKeyDown bRet=" + bRet );
    	return( bRet );
	}

    /**
     * Loading in onStart rather than onCreate rereads the log each time the activity becomes
     * visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        DEBUG( 1, "onStart" );

        // load log
        ScanLogEntry log = ScanLogEntry.create();

        // Default used when there is no intent; a blank extra reads the same last id again below.
        int id = log.getLastScanId();
        if ( getIntent() != null )
        {
        	DEBUG( 4, "onStart getIntent() != null" );
            String tmp = getIntent().getStringExtra(LOGFILE_NAME);
            if ( ! Tools.isBlank( tmp ) )
            {
            	DEBUG( 4, "onStart parseInt" );
                // A non-numeric extra makes parseInt throw NumberFormatException, which nothing
                // here catches.
                id = Integer.parseInt(tmp);
            }
            else
            {
            	DEBUG( 4, "onStart getLastFileId" );
            	id = log.getLastScanId();
            }
        }

        // If the log cannot be opened, every view keeps its layout default.
        if ( log.openChecked( id ) )
        {
        	DEBUG( 4, "onStart openLogForRead" );

            // set log header id
            myHeader.setText(
                    id +
                    " " +
                    getResources().getString( R.string.Antivirus_Logs_Title_Header )
                );

            // read metadata
            final String userName = log.getUserNameText();
            final String sPathName = log.getPathText();

            // access threat list
            final ArrayList<ConfigEntry> viriFileList = new ArrayList<ConfigEntry>();
            // Threat records are read only when the log reports infections; each readNextThreat
            // returning 0 yields one record and any other value ends the loop.
            if ( 0 < log.getInfected() )
            {
	            while ( 0 == log.readNextThreat() )
	            {
	                // Each entry takes the object name, virus name, the record's action and type,
	                // the text "add" and the log's user name.
	                ConfigEntry entry = new ConfigEntry(
	                											log.getObjNameText(),
	                											log.getVirusNameText(),
	                											log.getThreatRecord().action,
	                											log.getThreatRecord().type,
	                											"add",
	                											userName
	                										);
	                viriFileList.add(entry);
	            }
            }

            // set status
            ScanEntry scanEntry = new ScanEntry( log, userName, sPathName, viriFileList);

            // firstSeen is multiplied by 1000L to get the milliseconds Date expects; the long
            // literal keeps the product in long arithmetic.
            myStartedDate.setText( new Date(  scanEntry.firstSeen * 1000L).toLocaleString() );
            // Status 1 shows the stopped-by-user line; any other status hides it.
            if (scanEntry.status==1)
            {
            	myUserAction.setVisibility(View.VISIBLE);
                myUserAction.setText(R.string.Antivirus_STR_SCAN_STOPPED_BY_USER);
            }
            else
            	myUserAction.setVisibility(View.GONE);
            myInfectedCount.setText(String.valueOf(scanEntry.count));
            // The deleted and quarantined counts come from the entry's level and priority fields.
            myDeletedCount.setText(String.valueOf(scanEntry.level));
            myQuarantinedCount.setText(String.valueOf(scanEntry.priority));

            // With no threat records the whole show/hide row and its separator disappear.
            if (viriFileList.size() == 0)
            {
            	hideViriList();
            }
            else
            {
            	showViriList(viriFileList);
            }

            myScanCount.setText(String.valueOf(scanEntry.score));
            myScanTime.setText(formatTime(scanEntry));
        }
        DEBUG( 32, "onStart" );
    }

    private void hideViriList()
    {
    	DEBUG( 1, "hideViriList" );
        myShowHideImg.setVisibility(View.GONE);
        myInfectedFiles.setVisibility(View.GONE);
        myShowHideText.setVisibility(View.GONE);
        myShowHideRow.setVisibility(View.GONE);

        mySeparator.setVisibility(View.GONE);
        DEBUG( 32, "hideViriList" );
    }

    private void showViriList(List<ConfigEntry> viriFileList)
    {
    	DEBUG( 1, "showViriList" );
        // The file list text is filled but left GONE, while the row shows the show icon and label
        // for expanding it.
        myInfectedFiles.setVisibility(View.GONE);

        myShowHideRow.setVisibility(View.VISIBLE);
        myShowHideImg.setVisibility(View.VISIBLE);

        mySeparator.setVisibility(View.VISIBLE);

        myShowHideImg.setImageResource(R.drawable.show_icon);
        myShowHideText.setVisibility(View.VISIBLE);
        myShowHideText.setText(R.string.Antivirus_Logs_Title_ShowInfected);
        String viriStr = "";
        // Builds one title per line, with a newline after the last one as well.
        for(int i = 0; i < viriFileList.size(); i++) {
            viriStr += (viriFileList.get(i).title + "\n");
        }
        myInfectedFiles.setText(viriStr);
        DEBUG( 32, "showViriList" );
    }

    /**
     * Formats the duration as hh:mm:ss; for example a duration of 3725 gives 1 hour with 125 left,
     * then 2 minutes with 5 left, then 5 seconds: "01:02:05".
     */
    private String formatTime(ScanEntry data)
    {
    	DEBUG( 1, "formatTime _data.lTimeDuration=" + data.duration );

    	long ms = data.duration * 1000L;
    	long sec = 1L;
    	// ms is a long, so duration is an integer type; any duration of 0 or less therefore shows
    	// as one second, "00:00:01".
    	if ( 1000L <= ms )
    		sec = ( ms / 1000L );

    	long time = sec;
    	int h;
    	int m;
    	int s;

    	// Hours
    	int mi = ( 60 * 60 );
    	h = (int) ( time / mi );
    	time -= ( h * mi );
    	// Minutes
    	mi = 60;
    	m = (int) ( time / mi );
    	time -= ( m * mi );
    	// Seconds
    	mi = 1;
    	s = (int) ( time / mi );
    	time -= ( s * mi );

    	String str = "";
    	// Each part is zero-padded to two digits; hours of 100 or more print in full, such as
    	// "100:00:00".
    	if (h<10)
    	{
    		str += "0";
    	}
    	str += h + ":";

    	if (m<10)
    	{
    		str += "0";
    	}
    	str += m + ":";
    	if (s<10)
    	{
    		str += "0";
    	}
    	str += s + "";

    	DEBUG( 32, "formatTime str=" + str );
    	return str;
    }

}

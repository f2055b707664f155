/*
 * Shows the antivirus main menu and links it to the shared scan task held by ScanStateHolder. The
 * menu is rebuilt on creation and each time the window regains focus, so the scan items follow the
 * current scan flags. When a full scan runs, this activity shows the scan dialog and registers
 * itself with the task. That happens when an ACTION_SCAN intent arrives or when showOdScanActivity
 * starts or resumes a scan. onStop detaches it again. Item clicks go to an
 * AntivirusMenuClickListener built with this activity, and the back key returns to MainActivity.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.main.HelpActivity;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.main.MenuItem;
import com.quanorix.emswbe.main.MenuItemAdapter;

public class AntivirusActivity extends ScanActivity
{
    /**
     * Intent action that, when received in onCreate or onNewIntent, reattaches this activity to an
     * already running full scan.
     */
    public static final String ACTION_SCAN = "ACTION_SCAN";

    /**
     * Gates the Log.i tracing in showOdScanActivity; while false those calls log nothing.
     */
    private boolean bLocDbgMsg = false;

    ListView myMenuListView;
    MenuItemAdapter myItemsAdapter;
    Context ct;
    Preferences mySettings;

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
    	super.onCreate(p_savedInstanceState);

        // Any exception during setup is caught and only logged, including the one thrown below for
        // a missing list view, so the activity stays open with whatever was set before the
        // failure.
        try {
        	ct=this;
        	EmsApplication eaApp = (EmsApplication) getApplication();
        	mySettings=eaApp.getSettings();

        	setContentView(R.layout.menu_layout_header);
        	setMenuHeader(R.string.Antivirus_Menu_Header);

        	myMenuListView = (ListView)findViewById(R.id.menuListView);
        	// Throwing here sends a layout without the list view to the catch below instead of
        	// failing later in initMenu.
        	if (myMenuListView == null)
        		throw new NullPointerException("Layout not set");

        	initMenu();


            // Handled after initMenu so that an ACTION_SCAN launch shows the scan dialog over a
            // filled menu.
            receiveIntent(this.getIntent());
            myMenuListView.setOnItemClickListener(
                    new AntivirusMenuClickListener(this)
                );
           setBackground();
        }
        catch (Exception e) {
        	if(LogFile.loggingEnabled) Log.e("Ems", "-AntivirusActivity onCreate catch");
        }
    }

    @Override
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
	     super.onWindowFocusChanged(hasFocus);
	     // Regaining focus, for example after a scan dialog or another screen closes, rebuilds the
	     // menu so descriptions and enabled states match the flags at that moment.
	     if (hasFocus)
	     {
	    	 initMenu();
	     }
	 }

    @Override
    public void onStop() {
        super.onStop();
        // Bit 0x1 of the scan flags marks a running full scan, as initMenu reads it.
        final int iScan = ScanStateHolder.getScanFlags();

        // if scan, unregister view
        if ( 0 < ( iScan & 1 ) )
        {
			// Only the listener registration and the dialog are removed here; the task itself is
			// not stopped by this code.
			ScanStateHolder.getScanTask().setScanDialog((ScanProgressListener)null);
			hideScanDialog();
        }
    }

	/**
	 * Builds a new adapter on every call, so repeated calls replace the list rather than append to
	 * it; item positions follow this add order: device scan, folder scan, logs, quarantine,
	 * settings, help.
	 */
	private void initMenu() {
        myItemsAdapter= new MenuItemAdapter(this, R.layout.listview_menu_item);
        MenuItem item;

    	item = new MenuItem(  getResources().getDrawable(R.drawable.icon_scandevice),
    			getResources().getString( R.string.Antivirus_Menu_DevScan ));
        MenuItem item1 = item;

        item = new MenuItem(getResources().getDrawable(R.drawable.icon_scanfolder),
        		getResources().getString(R.string.Antivirus_Menu_FolderScan));
        MenuItem item2 = item;

        // check if scanning
        int iScan = ScanStateHolder.getScanFlags();
        // The full-scan bit is tested first, so flags of 0x11 take this branch: the device-scan
        // item gets the in-progress text and folder scan is disabled, while the 0x10 branch is
        // skipped.
        if ( 0 < ( iScan & 1 ) )
        {
        	// full scan is in progress
    		item1.setDescription(getString(R.string.Antivirus_Scan_In_Progress));
    		// turn off folder scan
    		item2.setEnabled(false);
        }
        else if ( 0 < ( iScan & 0x10 ) )
        {
        	// folder scan is in progress
    		item2.setDescription(getString(R.string.Antivirus_Scan_In_Progress));
    		// turn off full scan
    		item1.setEnabled(false);
        }

        myItemsAdapter.add( item1 );
        myItemsAdapter.add( item2 );

        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_scanlog),
                                   getResources().getString(R.string.Antivirus_Menu_ScanLogs)));

        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_quarantene),
                                    getResources().getString(R.string.Antivirus_Menu_Quarantine)));

        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_setting),
                                     getResources().getString(R.string.Antivirus_Menu_Settings)));

        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_help),
                                     getResources().getString(R.string.Antivirus_Menu_Help)));

        myMenuListView.setAdapter(myItemsAdapter);
	}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receiveIntent(intent);
    }

    /**
     * Only an ACTION_SCAN intent while bit 0x1 is set has an effect; a null intent, a blank action
     * or any other action is ignored.
     */
    private void receiveIntent(Intent intent)
    {
        if (intent != null)
        {
            String sAction = intent.getAction();
            if ( ! Tools.isBlank( sAction ) )
            {
            	if ( sAction.equals(ACTION_SCAN) )
            	{
            		int iScan = ScanStateHolder.getScanFlags();
            		if ( 0 < ( iScan & 1 ) )
	            	{
	            		// show scan
	          		  	showScanDialog();
	            		// register view
	          		  	ScanStateHolder.getScanTask().setScanDialog( this );
	            	}
            	}
            }
        }
    }

    @Override
    //Menu Back
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; after finish() the
        // key event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

        	// Start the main activity
        	Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(mainIntent);

            finish(); // finish the current activity!
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showScanLogsActivity() {
    	Intent intent = new Intent(this, ScanLogsActivity.class);
        startActivity(intent);
	}

	protected void showQuarantineActivity() {
    	Intent intent = new Intent(this, QuarantineActivity.class);
        startActivity(intent);
	}

	protected void showSettingsActivity() {
    	Intent intent = new Intent(this, SettingsTabActivity.class);
        startActivity(intent);
	}

    protected void showHelp()
    {
        Intent intent = new Intent(this, HelpActivity.class);
        // The help screen receives the integer 1 under the HELP_FILE_NAME extra.
        intent.putExtra("HELP_FILE_NAME", 1);
        startActivity(intent);
    }

    protected void showScanFolderActivity() {
    	Intent intent = new Intent(this, ScanFolderActivity.class);
        startActivity(intent);
	}


	private void setBackground() {
    	//	Pattern Background
		Resources res = getResources();
		BitmapDrawable bitmapd = (BitmapDrawable)res.getDrawable(R.drawable.pattern_gray);
		// Repeat tiling makes the small pattern bitmap fill the layout instead of being stretched.
		bitmapd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);// Tile in both x and y axis

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
		rl.setBackgroundDrawable(bitmapd);       // Set as new background
	}

    /**
     * Starts an On Demand Scan unless one is running and shows the scan dialog.
     */
    public void showOdScanActivity( ) {
    	if (bLocDbgMsg) Log.i("Ems", "+AntivirusActivity:showOdScanActivity");
    	int iScan = ScanStateHolder.getScanFlags();
    	if (bLocDbgMsg) Log.i("Ems", " AntivirusActivity:showOdScanActivity scan=" + iScan );
    	// A new scan starts only while bit 0x1 is clear; otherwise the running task is simply
    	// shown again.
    	if ( 0 == ( iScan & 1 ) )
		{
    		// start new, only scan is not running
        	if (bLocDbgMsg) Log.i("Ems", " AntivirusActivity:showOdScanActivity execute");
    		ScanTask scanTask = ScanStateHolder.getScanTask();
    		// The task is set to mode 1 and then executed with an empty argument array.
    		scanTask.setScanMode( 1 );
    		scanTask.execute( new String[][] {} );
		}
    	// show dialog
		showScanDialog();
		// register view
		ScanStateHolder.getScanTask().setScanDialog( this );
		if (bLocDbgMsg) Log.i("Ems", "-AntivirusActivity:showOdScanActivity");
    }

}

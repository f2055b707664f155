/*
 * Builds the antispam menu screen. onCreate loads a header layout with no title bar and sets the
 * header text. It tiles a gray pattern behind the list, fills the list with four entries and
 * attaches a click listener that is given this activity. Each protected show method logs through
 * ProtectionFlags and then starts one sub-activity. Any exception during setup is caught and only
 * logged when logging is enabled, so a failure can leave the screen partly built.
 */
package com.quanorix.emswbe.antispam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.main.HelpActivity;
import com.quanorix.emswbe.main.MenuItem;
import com.quanorix.emswbe.main.MenuItemAdapter;

public class AntispamActivity extends Activity
{
	/**
	 * The adapter behind the menu list; initMenu creates it and fills it.
	 */
	MenuItemAdapter myItemsAdapter;
	ListView myMenuListView;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(R.layout.menu_layout_header);
        	
        	setMenuHeader(R.string.Antispam_Menu_Header);

       		// If the list view is missing, the exception thrown here sends control to the catch
       		// block, so no adapter or listener is attached.
       		myMenuListView = (ListView) findViewById(R.id.menuListView);
       		if (myMenuListView == null) {
       			throw new NullPointerException("Layout not set");
       		}
       		
       		RelativeLayout theLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
       		// The cast assumes the pattern resource is a bitmap. REPEAT on both axes tiles it
       		// instead of stretching it across the layout.
       		BitmapDrawable theDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
       		theDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
       		theLayout.setBackgroundDrawable(theDrawable);        			
        	// initMenu must run after myMenuListView is assigned, because it sets the adapter on
        	// that view.
        	initMenu();
        	
       		myMenuListView.setOnItemClickListener(new AntispamMenuClickListener(this));
        } catch (Exception e) {
        	if ( LogFile.loggingEnabled )
        		Log.e("Ems", "-AntispamActivity catch");
        }
    }
    
    private void initMenu() {
    	myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
    	
    	// The order of these adds sets each entry's list position: rules list 0, settings 1, logs
    	// 2, help 3.
    	myItemsAdapter.add(new MenuItem(
    			this.getResources().getDrawable(R.drawable.icon_rulelist),
    			this.getResources().getString(R.string.Antispam_Menu_Ruleslist),
    			this.getResources().getString(R.string.Antispam_Menu_Ruleslist_Description)));
    	// Settings, logs and help use the constructor without a description string. Only the rules
    	// list entry has a second line.
    	myItemsAdapter.add(new MenuItem(
    			this.getResources().getDrawable(R.drawable.icon_setting),
    			this.getResources().getString(R.string.Antispam_Menu_Settings)));
    	myItemsAdapter.add(new MenuItem(
    			this.getResources().getDrawable(R.drawable.icon_logs),
    			this.getResources().getString(R.string.Antispam_Menu_Logs)));
    	myItemsAdapter.add(new MenuItem(
    			this.getResources().getDrawable(R.drawable.icon_help),
    			this.getResources().getString(R.string.Antispam_Menu_Help)));
    	
    	myMenuListView.setAdapter(myItemsAdapter);
    }
    
	/**
	 * If the header view is missing, the text is skipped without an error.
	 */
	private void setMenuHeader(int resId) {
   		AutoResizeTextView theTextView = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader2);
   		if (theTextView != null) {
   			theTextView.setText(this.getResources().getString(resId));
   		}
    }
    
	protected void showHelp() {
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamActivity.showHelp() += Starting Help activity" );

    	Intent theIntent = new Intent(this, HelpActivity.class);
    	// The help screen gets the integer extra 2 under HELP_FILE_NAME.
    	theIntent.putExtra("HELP_FILE_NAME", 2);
    	startActivity(theIntent);		
	}

	protected void showSettingsActivity() {
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamActivity.showSettingsActivity() += Starting Settings activity" );

    	Intent theIntent = new Intent(this, AntispamSettingsActivity.class);
		startActivity(theIntent);
	}
	
	protected void showRuleslistActivity() {
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamActivity.showRuleslistActivity() += Starting Rule list activity" );
		
    	Intent theIntent = new Intent(this, AntispamRulesListActivity.class);
		startActivity(theIntent);
	}
	
	protected void showLogsActivity() {
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamActivity.showLogsActivity() += Starting Logs activity" );
		
    	Intent theIntent = new Intent(this, AntispamLogsActivity.class);
		startActivity(theIntent);
	}
}

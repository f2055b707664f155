package com.quanorix.emswbe.securityaudit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.main.HelpActivity;
import com.quanorix.emswbe.main.MenuItem;
import com.quanorix.emswbe.main.MenuItemAdapter;

/**
 * Activity implementing a menu for the security audit.
 */
public class SecurityAuditActivity extends Activity
{

    /**
     * The adapter for a list of menu items.
     */
    MenuItemAdapter myItemsAdapter;
    
    /**
     * The handle ot the layout.
     */
    ListView myMenuListView;

    /**
     * Creates menu item instances for all supported menu items.
     */
    private void initMenu()
    {
        // create adapter
        myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
        
        // add menu items to the adapter
        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_doaudit), getResources().getString(R.string.SecurityAudit_Menu_DoAudit)));
        // List positions follow the add order: do-audit 0, settings 1, logs 2, task manager 3,
        // help 4; reordering these adds changes which position each entry occupies.
        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_setting), getResources().getString(R.string.SecurityAudit_Menu_Settings)));
        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_logs), getResources().getString(R.string.SecurityAudit_Menu_AuditLogs)));
        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_taskmgr), getResources().getString(R.string.SecurityAudit_Menu_TaskMgr)));
        myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(R.string.Antivirus_Menu_Help)));
        
        // set the adpter
        myMenuListView.setAdapter(myItemsAdapter);        
    }
    
    /**
     * Set specified menu header text.
     * 
     * @param resStringID the id of new header text id resource
     */    
    private void setMenuHeader(int resStringID)
    {
        // This layout uses textViewMenuHeader2; a missing view leaves the header unset.
        AutoResizeTextView tv = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader2);
        if (tv != null)
        {
            tv.setText(this.getResources().getString(resStringID));
        }
    }    

    /**
     * For creating referenter on views, and informs that the instance was just created.
     * May change on recreated (orientation).
     * 
     * @param savedInstanceState previous persistent state of the app
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {                
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);        

        // set layout
        setContentView(R.layout.menu_layout_header);
        
        // set the menu header text
        setMenuHeader(R.string.SecurityAudit_Menu_Header);
        ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930, "DoSecurityAuditActivity.onStart()+=showLogAudit starting");                      
        
        
        // get the references
        myMenuListView = (ListView) findViewById(R.id.menuListView);
        if (myMenuListView == null)
        {
            // Caught below and only logged, so initMenu and the click listener are skipped and the
            // menu stays empty.
            throw new NullPointerException("Layout not set");
        }
        
        // tile the menu background
        RelativeLayout view = (RelativeLayout)findViewById(R.id.relativeLayoutMenu);        
        // The cast requires pattern_gray to be a bitmap drawable; another drawable type throws
        // ClassCastException, which is caught below.
        BitmapDrawable backgrd = (BitmapDrawable)this.getResources().getDrawable(R.drawable.pattern_gray);
        // REPEAT on both axes tiles the pattern across the layout instead of stretching one copy.
        backgrd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(backgrd);
        
        
        // prepare the menu and set listener
        initMenu();
        myMenuListView.setOnItemClickListener(new MenuItemClickListener(this));
        
        }
        
        catch (Exception e)
        {
            // Any exception is only logged; the activity stays open with whatever was set up
            // before it.
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
        }
        
        
    }

    
    /**
     * Shows AuditLogsActivity.
     */
    protected void showAuditLogsActivity()
    {
        // create a new activity to view audit logs, dont pass parameters
        Intent i = new Intent(this, AuditLogsActivity.class);
        startActivity(i);
    }

    /**
     * Shows DoSecurityAuditActivity. 
     */
    protected void showDoSecurityAuditActivity()
    {
        // create a new activity to show security audit options, dont pass parameters
        Intent i = new Intent(this, DoSecurityAuditActivity.class);
        // No AUDIT_LOG_FILENAME extra is put here, so DoSecurityAuditActivity starts a new audit
        // on resume instead of showing a stored log.
        startActivity(i);
    }
    
    protected void showHelp()
    {
        // open the help screen
        Intent i = new Intent(SecurityAuditActivity.this, HelpActivity.class);
        // pass the number of the help file to open
        i.putExtra("HELP_FILE_NAME", 4);
        // HELP_FILE_NAME is put as an int, so the receiver has to read it with getIntExtra;
        // getStringExtra would return null.
        startActivity(i);
        
    }

    /**
     * Shows SettingsActivity.
     */
    protected void showSettingsActivity()
    {
        // create a new activity to show security audit options, dont pass parameters
        Intent i = new Intent(this, SettingsTabActivity.class);
        startActivity(i);
    }
    
    /**
     * Shows TaskManagerActivity.
     */
    protected void showTaskManagerActivity()
    {
        // create a new activity to show security audit options, dont pass parameters
        Intent i = new Intent(this, TaskManagerTabActivity.class);
        startActivity(i);
    }
}

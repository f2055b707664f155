/*
 * Shows a two-tab settings screen for the security audit. One tab holds checkboxes and spinners
 * for periodic audit, auto-fix, period, thresholds and stored-log count; the other lists the audit
 * items, each of which can be switched on or off. onCreate builds the views and an Auditor whose
 * items fill the list, then applies the stored enabled flags to them; onStart copies the stored
 * preferences into the controls. Back or Done writes everything to Preferences and sets the native
 * log limit before finishing; Cancel finishes without writing.
 */
package com.quanorix.emswbe.securityaudit;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.securityaudit.audit.AuditItem;
import com.quanorix.emswbe.securityaudit.audit.Auditor;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Activity implementing auditor settings menu.
 * 
 */
public class SettingsTabActivity extends TabActivity 
{
    /**
     * The handle to toggle periodic verification.
     */
    RightCheckBox myDoPeriodicaly;
    
    /**
     * The handle to toggle automatic fixing.
     */
    RightCheckBox myFixAutomatically;
    
    /**
     * The handle to the audit period spinner.
     */    
    RightSpinner myPeriodInterval;
    
    /**
     * The handle.
     */    
    RightSpinner myDiskpaceTreshold;
    
    /**
     * The handle.
     */
    RightSpinner myBatteryTreshold;

    /**
     * The handle.
     */    
    RightSpinner myMaxStoredLogs;

    /**
     * The handle to the listview that displays the list of items to audit.
     */
    ListView myAuditOptionsListview;

    /**
     * The adapter.
     */
    AuditItemAdapter myAuditItemAdapter;

    /**
     * The configuration data storage.
     */
    Preferences mySettings;

    /**
     * The tabhost.
     */
    TabHost myTabHost;
    Bundle myBundle;
    /**
     * Created here only to obtain the list of audit items shown on the second tab.
     */
    Auditor myAuditor;

    /**
     * Setting keys of the audit item checkboxes.
     */
    public static final String[] idsBoolean = {"80007", "80008", "80009",
                                        "8000a", "8000b", "8000c", "8000d", "8000e", "8000f"};
    
    
    /**
     * Creates new tab in the tabhost.
     * 
     * @param labelId
     * @param tabContentId
     */
    private void addTab(int labelId, int tabContentId)
    {
        // The tag is built from the label resource id, so each tab gets a distinct tag as long as
        // the label ids differ.
        TabHost.TabSpec spec = myTabHost.newTabSpec("tab" + labelId);
        // The tab widget is passed for layout parameters only (attachToRoot false), because
        // setIndicator attaches the view itself.
        View tabIndicator =
            LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(labelId);
        spec.setIndicator(tabIndicator);
        // The content is a view id inside the layout set in onCreate, so tabs can only be added
        // after setContentView.
        spec.setContent(tabContentId);
        myTabHost.addTab(spec);
    }
    
    /**
     * Maps a spinner position to a period in seconds: 0 gives 21600 (6 h), 1 gives 43200, 2 gives
     * 86400, 3 gives 604800 (a week) and 4 gives 2592000 (30 days); any other position leaves -1.
     */
    private int calculatePeriodValue(int spinnerItemID)
    {
        int value = -1;
        switch (spinnerItemID)
        {
        case 0:
            value = 6 * 3600;
            break;
        case 1:
            value = 12 * 3600;
            break;
        case 2:
            value = 24 * 3600;
            break;
        case 3:
            value = 7 * 24 * 3600;
            break;
        case 4:
            value = 30 * 24 * 3600;
            break;
        }
        
        // if periodic checking off, use negative value
        if (myDoPeriodicaly.isChecked() == false)
        {
            // Overrides any position whenever periodic auditing is off, so position 2 with the
            // checkbox clear stores -999, not 86400.
            value = -999;
        }
        
        return value;
    }
    
    /**
     * Loads the items options from the setings to the listview.
     */    
    private void loadLogItems()
    {
        // reset
        for (int i = 0; i < myAuditItemAdapter.getCount(); i++)
        {
            AuditItem key = (AuditItem) this.myAuditItemAdapter.getItem(i);
            
            // Adapter position i is paired with key idsBoolean[i], so the item order must match
            // the keys and there must be at most nine items.
            String id = idsBoolean[i];
            
            // A missing key defaults to true, so an item counts as enabled unless false was stored
            // for it.
            if (mySettings.getBoolean(id, true) == false)
            {
                key.setEnabled(false);
            }
            else
            {
                key.setEnabled(true);
            }
        }
    }

    /**
     * Shows previous (parent) activity
     * 
     * @param save true to save config items, discard otherwise
     */
    private boolean showPreviousActivity(boolean save)
    {
        // With save false nothing is written and edits are dropped; the method returns true either
        // way, so callers always finish.
        if (save)
        {
            // check items
            for (int i = 0; i < myAuditItemAdapter.getCount(); i++)
            {
                AuditItem key = (AuditItem) this.myAuditItemAdapter.getItem(i);
                if (key.isEnabled() == true)
                {
                    // Written under the same position-based key that loadLogItems reads back.
                    mySettings.setBoolean(idsBoolean[i], true);
                }
                else
                { 
                    mySettings.setBoolean(idsBoolean[i], false);
                }
            }

            mySettings.setBoolean("80000", myDoPeriodicaly.isChecked());
            mySettings.setBoolean("80001", myFixAutomatically.isChecked());
            mySettings.setInt("80003", myPeriodInterval.getSelectedItemPosition());
            // "80003" keeps the raw spinner position for restoring the control in onStart, while
            // "80011" keeps the derived period in seconds.
            mySettings.setInt("80011", calculatePeriodValue(myPeriodInterval.getSelectedItemPosition()));
            mySettings.setInt("80004", myDiskpaceTreshold.getSelectedItemPosition());
            mySettings.setInt("80005", myBatteryTreshold.getSelectedItemPosition());
            mySettings.setInt("80002", myMaxStoredLogs.getSelectedItemPosition());

            // set global limit
            int limit = (mySettings.getInt("80002", 1) * 10) + 10;
            // The limit comes from the stored position just written: position 0 gives 10, position
            // 2 gives 30, and the third argument is a quarter of it with integer division (30 / 4
            // = 7).
            LogWrappers.LogSetMaxCount(5, limit, (int) (limit / 4));
        }

        return true;
    }    
    
    /**
     * Creates and inits interfaces to components used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Any failure during setup is only logged, and the screen stays open with the fields set
        // so far.
        try
        {

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // set layout
        setContentView(R.layout.securityaudit_settings_layout);
        
        // get settings
        mySettings = ((EmsApplication)this.getApplication()).getSettings();
        
        // get handles
        myAuditOptionsListview = (ListView) findViewById(R.id.listViewAuditOptions);        
        // These casts require the layout to hold these custom widget types under these ids.
        myDoPeriodicaly = (RightCheckBox)findViewById(R.id.checkBoxDoAuditPeriodically);
        myFixAutomatically = (RightCheckBox)findViewById(R.id.checkBoxAutoFix);
        myPeriodInterval = (RightSpinner)findViewById(R.id.spinnerAuditPeriod);
        myDiskpaceTreshold = (RightSpinner)findViewById(R.id.spinnerDiskSpaceThreshold);
        myBatteryTreshold = (RightSpinner)findViewById(R.id.spinnerBatteryThreshold);
        myMaxStoredLogs = (RightSpinner)findViewById(R.id.spinnerMaxLogs);
        
        // create and init auditor
        myAuditor = new Auditor((EmsApplication)this.getApplication());
        // init receives the settings before getItems is asked for the item list.
        myAuditor.init(mySettings, this.getApplication());
        
        // create and set the adapter
        myAuditItemAdapter = new AuditItemAdapter(this, R.layout.listview_audit_item);
        myAuditOptionsListview.setAdapter(myAuditItemAdapter);
        
        myAuditItemAdapter.setItems(myAuditor.getItems());
        // Must follow setItems, since it walks the items the adapter now holds.
        loadLogItems();
        
        // set listener
        myAuditOptionsListview.setOnItemClickListener(new OptionsItemClickListener(this));
    
        // create a tab host with pair of tabs
        myTabHost = getTabHost();
        this.addTab(R.string.SecurityAudit_SettingsTab_Main, R.id.mainSettingsLayout);
        this.addTab(R.string.SecurityAudit_SettingsTab_AuditItems, R.id.itemsToAuditSettingsLayout);
        // Index 0 is the first tab added, the main settings.
        myTabHost.setCurrentTab(0);
        
        }
        
        catch (Exception e)
        {
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
        }
        
    }

    /**
     * Creates list menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        new MenuInflater(this).inflate(R.menu.securityaudit_settings_menu, menu);
        
        return super.onCreateOptionsMenu(menu);
    }

    /** @see android.app.Activity#onKeyDown(int, KeyEvent) */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true only for the back key, so the system still handles every other key.
        boolean active = true;
 
        // test
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {
            // save and close this one
            if (this.showPreviousActivity(true) == true)
            {
                // Back always saves before closing; only the Cancel menu item discards changes.
                finish();
            }
        }
        else
        {
            active = false;
        }
        
        return active;
    } 

    /**
     * Handles the click on a menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.SecurityAudit_Menu_Settings_Done:
            if (this.showPreviousActivity(true) == true)
            {
                finish();
            }
            break;

            case R.id.SecurityAudit_Menu_Settings_Cancel:
                // Passing false skips every write, so the stored settings stay as they were.
                if (this.showPreviousActivity(false) == true)
                {
                    finish();
                }
                break;        
                
            default:
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        // Runs after onCreate and again on each return to the screen, so the controls are reset to
        // stored values each time, overwriting any unsaved edits.
        myDoPeriodicaly.setChecked(mySettings.getFlag("80000"));
        myFixAutomatically.setChecked(mySettings.getFlag("80001"));
        // getIntOrZero selects position 0 when the key was never stored.
        myPeriodInterval.setSelection(mySettings.getIntOrZero("80003"));
        myDiskpaceTreshold.setSelection(mySettings.getIntOrZero("80004"));
        myBatteryTreshold.setSelection(mySettings.getIntOrZero("80005"));
        myMaxStoredLogs.setSelection(mySettings.getIntOrZero("80002"));
        
        
        // refresh the item list
        if (this.myAuditItemAdapter != null)
        {
            // Redraws the item rows so their enabled states are shown again.
            this.myAuditItemAdapter.notifyDataSetChanged();
        }
        
    }

}

package com.quanorix.emswbe.securityaudit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.AuditDataSource;
import com.quanorix.emswbe.securityaudit.audit.LogAuditProvider;
import com.quanorix.emswbe.securityaudit.audit.LogEntry;

/**
 * The activity that displays all aviable audit logs to user.
 */
public class AuditLogsActivity extends Activity
{

    /**
     * The view to display logs in.
     */
    ListView myLogList;

    /**
     * The adapter.
     */
    AuditLogAdapter myAdapter;
    
    /**
     * Modal progress.
     */
    ProgressDialog myProgressDlg;

    
    /**
     * Log entries read from the file by the loader thread.
     */
    volatile LogEntry[] myReadedFromFile;

    /**
     * Handler for progress messages.
     */
    final Handler myProgressHandler = new LogHandler(this);
    
    /**
     * The Interface (wrapper) to the log file.
     */
    AuditDataSource myLogIO;

    /**
     * Builds the list, adapter and progress dialog only; log entries are loaded in onStart, so the
     * list starts empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Any exception is logged and the screen is closed, since later steps were not completed.
        try
        {        
            // no title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            // set layout
            setContentView(R.layout.securityaudit_logs_layout);
            
            // get handles
            myLogList = (ListView) findViewById(R.id.auditLogsListView);
            
            // create log interface
            myLogIO = new LogAuditProvider(getApplication());
            
            // create and set the adapter
            myAdapter = new AuditLogAdapter(this, R.layout.listview_log_item);
            myLogList.setAdapter(myAdapter);
            
            // set listener
            myLogList.setOnItemClickListener(new LogItemClickListener(this, this));
            
            // init modal-progress for reading log files
            myProgressDlg = new ProgressDialog(this);
            myProgressDlg.setIndeterminate(true);
            myProgressDlg.setMessage(getResources().getString(R.string.SecurityAudit_ProgressDialog_LoadLogs));
        }
        catch (Exception e)
        {
            Log.d("EMS_GUI", "Could not create the audit logs screen", e);
            finish();
        }
        
    }

    /**
     * Creates list menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        new MenuInflater(this).inflate(R.menu.securityaudit_logs_menu, menu);
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the click on a menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        
        // Every menu item closes this screen; the item id is not checked.
        finish();
        
        return super.onOptionsItemSelected(item);
    }  

    @Override
    public void onStart()
    {        
        super.onStart();        // must be called here

        // read logs from a file in a separate thread and inform user
        myProgressDlg.show();
        // Runs on every start, including a return from another screen, so the logs are read again
        // each time; reading happens off the main thread so the file access does not block the UI.
        new Thread(new LoadLogsTask(this)).start();
    }

    @Override
    protected void onDestroy()
    {
        if (myProgressDlg != null && myProgressDlg.isShowing())
        {
            myProgressDlg.dismiss();
        }
        super.onDestroy();
    }
    
}

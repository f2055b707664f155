package com.quanorix.emswbe.securityaudit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.AuditDataSource;
import com.quanorix.emswbe.securityaudit.audit.AuditResult;
import com.quanorix.emswbe.securityaudit.audit.Auditor;
import com.quanorix.emswbe.securityaudit.audit.LogAuditProvider;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Shows the results stored in one audit log.
 */
public class ShowLogActivity extends Activity
{

    /**
     * The view to display logs in.
     */
    ListView myLogList;

    /**
     * The adapter.
     */
    AuditResultAdapter myResultAdapter;

    /**
     * The configuration data storage.
     */
    Preferences mySettings;

    /**
     * The Audit actual code.
     */
    Auditor myAuditor;
    
    /**
     * The Interface (wrapper) to the log file.
     */
    AuditDataSource myLogIO;
    
    
    
    /**
     * Shows one stored log named by the AUDIT_LOG_FILENAME extra, reusing the layout of
     * AuditLogsActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every exception is logged; a failure leaves the screen with whatever
        // was set up before it.
        try
        {
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        // set layout
        setContentView(R.layout.securityaudit_logs_layout);
        
        //get settings
        mySettings = ((EmsApplication)this.getApplication()).getSettings();

        // get handles
        myLogList = (ListView) findViewById(R.id.auditLogsListView);
 
        // create and set the adapter
        myResultAdapter = new AuditResultAdapter(this, R.layout.listview_auditresult_item);
        myLogList.setAdapter(myResultAdapter);
               
        // create log interface
        myLogIO = new LogAuditProvider(this.getApplication());

        // create and init auditor
        myAuditor = new Auditor((EmsApplication)this.getApplication());
        myAuditor.init(mySettings, this.getApplication());        
        
        // read the intent previously passed to this activity, show the audit resuls
        String logFileName = (String) getIntent().getCharSequenceExtra("AUDIT_LOG_FILENAME");
        // A missing or empty AUDIT_LOG_FILENAME returns early, leaving the list empty.
        if (logFileName == null || logFileName.length() < 1)
        {
            // null or empty
            return;
        }
        
        // get audit from previous running
        AuditResult[] lastAudit = myLogIO.getReports(logFileName);
        // The log is read on the main thread during onCreate, before the screen is first shown.
        myResultAdapter.showResults(lastAudit);
        
        }
        
        catch(Exception e)
        {
            Log.e("ShowLogActivity", "Failed to show audit log", e);
        }
        
    }
}

package com.quanorix.emswbe.securityaudit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.command.DelayCommand;
import com.quanorix.emswbe.library.command.NoOpCommand;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.FinishActivityListener;
import com.quanorix.emswbe.library.commands.CommandListener;
import com.quanorix.emswbe.library.commands.CommandManager;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.securityaudit.audit.AuditDataSource;
import com.quanorix.emswbe.securityaudit.audit.AuditReport;
import com.quanorix.emswbe.securityaudit.audit.AuditResult;
import com.quanorix.emswbe.securityaudit.audit.Auditor;
import com.quanorix.emswbe.securityaudit.audit.LogAuditProvider;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The activity for running audit of security. */
public class DoSecurityAuditActivity extends Activity
{

    /**
     * Same instance as this; assigned in onCreate.
     */
    Activity myActivity;

    /** The audit log. */
    AuditReport myLog;

    /** The adapted view a to listview. */
    AuditResultAdapter myResultAdapter;

    /** The modal progress dialog. */
    ProgressDialog myProgressDlg;

    /** The configuration settings. */
    Preferences mySettings;

    /** The view to display results in. */
    ListView myAuditList;

    /** The actual results. */
    List myResults;

    /** The actual audit code. */
    Auditor myAuditor;

    /** The command executor. */
    CommandManager myCommandRunner;

    /** The Empty NOOP commands that are performed at the end of a new-audit procedure. */
    Command myEmptyCommand;

    /** Serial number of the final NOOP simple command in a new-audit procedure. */
    int myEmptyCommandSerial;

    /** Serial number of the pause command queued on resume. */
    int myPauseCommandSerial;

    /** The IO access for audit logs. */
    AuditDataSource myAuditLogIO;

    /** The dummy command to performe pause and dusplay progress on the GUI. */
    Command myPauseCommand;

    /** The CommandListeners interface callback. */
    private final CommandListener myCommandCallback = new AuditCommandCallback(this);        // create command executors callback/listener

    /**
     * Performs a new audit on all AuditItems with the Command framework.
     */
    final void doNewAudit()
    {
        // queue the audit commands, followed by an empty command
        if (myAuditor != null)
        {
            // The shown list and the collected results are emptied first so results of a previous
            // run do not mix with the new ones.
            myResultAdapter.clear();
            myResultAdapter.notifyDataSetChanged();

            myResults.clear();

            myLog = new AuditReport(true, this);

            // One command per audit item, queued in the order returned.
            List cmds = myAuditor.toItemWrappers();                                     // ask for commands
            for (Iterator i = cmds.iterator(); i.hasNext();)
            {
                Command command = (Command) i.next();
                command.setArgument(Boolean.valueOf(mySettings.getFlag("80001")));     // auto-fix setting
                this.myCommandRunner.enqueue(command);
            }

            // Queued after every audit command; its serial is kept so the end of this run can be
            // matched by serial.
            myEmptyCommandSerial = this.myCommandRunner.enqueue(this.myEmptyCommand);
        }
    }    

    /**
     * Set specified menu header text.
     * 
     * @param resStringID the id of new header text id resource
     */
    private void setMenuHeader(int resStringID)
    {
        AutoResizeTextView tv = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
        // The header view may be absent from the layout; then nothing is set.
        if (tv != null)
        {
            tv.setText(this.getResources().getString(resStringID));
        }
    }

    /**
     * Displays the log file.
     * 
     * @param logFileName
     */
    private void showLogAudit(String logFileName)
    {
        // get audit from previous running
        AuditResult[] lastAudit = myAuditLogIO.getReports(logFileName);
        myResultAdapter.showResults(lastAudit);
    }    

    /**
     * Creates and inits interfaces to components used.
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
        setContentView(R.layout.securityaudit_doaudit_layout);

        setMenuHeader(R.string.SecurityAudit_DoAudit_Header);
        
        // get settings
        mySettings = ((EmsApplication) getApplication()).getSettings();

        
        // keep a reference to this activity
        myActivity = this;
        
        // get handles, check
        myAuditList = (ListView) findViewById(R.id.auditListView);
        if (myAuditList == null)
        {
            // Caught below: logged, and the screen is closed, since every field set after this point stays null.
            throw new Exception("Invalid or wrong layout, cant find AuditListView");
        }

        // create and set the adapter
        myResults = new ArrayList();
        myResultAdapter = new AuditResultAdapter(this, R.layout.listview_auditresult_item);
        myAuditList.setAdapter(myResultAdapter);

        // set listener
        myAuditList.setOnItemClickListener(new AuditItemClickListener(this));

        // create the helper commands
        this.myEmptyCommand = new NoOpCommand();                                        // dummy task
        // Queued in onResume to give a pause while the progress dialog is shown.
        this.myPauseCommand = new DelayCommand(null);                                   // pause task

        // create and init auditor
        myAuditor = new Auditor((EmsApplication) getApplication());

        // get the application's command runner
        myCommandRunner = ((EmsApplication) getApplication()).getCommandRunner();

        // The auditor reads its settings before it is handed to the adapter below.
        this.myAuditor.init(mySettings, getApplication());                              // read config settings

        myAuditLogIO = new LogAuditProvider(getApplication());

        // init modal-progress for new audit automator
        myProgressDlg = new ProgressDialog(this, android.R.style.Widget_ProgressBar);
        myProgressDlg.setIndeterminate(true);
        myProgressDlg.setButton(getResources().getString(R.string.Button_Cancel), new FinishActivityListener(this));

        myResultAdapter.setAuditor(myAuditor);                                          // send the auditor to the adapter     

        }
        
        catch(Exception e)
        {
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
            finish();
        }
        
    }

    /**
     * Creates list menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        new MenuInflater(this).inflate(R.menu.securityaudit_doaudit_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pressing back returns to root element.
     * On the root chunk, goes back to the previous screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed: at the root the activity finishes, otherwise the adapter steps
        // up one level. Other keys return false, so they are reported as unhandled.
        boolean active = false;

        // test
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (myResultAdapter.isAtRoot())
            {
                finish();
                return true;
            }

            myResultAdapter.goBack();

            active = true;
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
        case R.id.SecurityAudit_DoAudit_BackOneLevel:
            // Same as back: at the root the screen closes, otherwise it moves up one level.
            if (myResultAdapter.isAtRoot())
            {
                finish();
                break;
            }

            myResultAdapter.goBack();

            break;

        default:
        }

        // Every item, handled or not, is also passed to the base class.
        return super.onOptionsItemSelected(item);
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

    @Override
    public void onPause()
    {
        super.onPause();

        // remove this activity from being informed on new results
        this.myCommandRunner.unregisterListener(this.myCommandCallback);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // display results or perform new audit
        String logFileName = (String) getIntent().getCharSequenceExtra("AUDIT_LOG_FILENAME");
        // Without an AUDIT_LOG_FILENAME extra a new audit is started; with one, the stored log of
        // that name is shown instead.
        if (logFileName == null)
        {
            // display progress
            myProgressDlg.show();
            myProgressDlg.setMessage(this.getString(R.string.SecurityAudit_AuditItem_Battery_ToString));

            // set up the observer of finished commands
            this.myCommandRunner.registerListener(this.myCommandCallback);

            // queue a pause command
            this.myPauseCommandSerial = this.myCommandRunner.enqueue(this.myPauseCommand);
        }
        else
        {
            ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930, "DoSecurityAuditActivity.onStart()+=showLogAudit starting");
            showLogAudit(logFileName);
            ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930, "DoSecurityAuditActivity.onStart()+=showLogAudit OK");
        }
    }
    

    @Override
    public void onStart()
    {
        super.onStart();                                                                // must be called here
    }

    /** Populates already created GUI. */
    protected void populateResults()
    {
        // A null or empty result list leaves the adapter as it is.
        if (myResults != null && myResults.size() >= 1)
        {
            myResultAdapter.setResults(myResults);
            myResultAdapter.refresh();
        }
    }

}

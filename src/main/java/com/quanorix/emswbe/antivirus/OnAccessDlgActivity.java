/*
 * Works through the threats queued in ScanStateHolder one at a time, taking the next one whenever
 * its window gains focus. App threats go to DlgApkInfected and file threats to
 * OnAccessDlgVirusFound. The dialog calls resolveThreat with a UI action, which can start an
 * uninstall and then logs the outcome. On-demand threats go to the open scan log with counted
 * deletes and quarantines, and on-access threats go to the threat log. When the queue empties
 * after an on-demand threat, the scan log is closed with totals from the intent's ScanEntry and
 * the log detail screen opens. Otherwise the activity finishes, and onDestroy logs any unhandled
 * threats as ignored.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.ScanEntry;
import com.quanorix.emswbe.library.Tools;

/**
 * Activity for showing Antivirus dialogs
 */
public class OnAccessDlgActivity extends Activity implements ThreatResolver
{
    /**
     * Created lazily for the first file threat, reused afterwards and dismissed in onDestroy.
     */
    private OnAccessDlgVirusFound m_fileThreatDialog = null;

    private DlgApkInfected             m_appThreatDialog = null;

    /**
     * The threat currently shown; resolveThreat acts on it, and its level picks which log receives
     * the result.
     */
    private ConfigEntry              m_actualThread;
    /**
     * Set only when the queue empties after an on-demand threat; while false, onDestroy resolves
     * leftover threats as ignored and closes the scan log with a stopped flag of 1.
     */
    private boolean                  m_successFinished;

    /**
     * Replaced for each on-demand intent and set to null once closed, so closeOnDemandScanLog can
     * save it only once.
     */
    private ScanLogEntry             m_logScan = ScanLogEntry.create();

    private ScanEntry         		 m_scanLogInfo = null;
    
    /**
     * Reset per on-demand intent, incremented by addThreatToDemandScanLog and passed to closeScan.
     */
    private int               		 m_deletedFiles = 0;
    
    private int               		 m_quarantinedFiles = 0;
    
    /**
     * Action codes the dialogs pass to resolveThreat.
     */
    public static int 				UI_ACTION_REMOVE     = 100; 
    public static int 				UI_ACTION_QUARANTINE = 101; 
    public static int 				UI_ACTION_IGNORE     = 102;
    
    /**
     * Delay before ResetThreatRunnable runs after an uninstall is launched.
     */
    private final static int APP_THREAT_PROCESSING_TIMEOUT = 500; // ms
    private Handler                  m_delayHandler = new Handler();
    
    /**
     * While true, focus gains do not advance the queue.
     */
    boolean m_disableNextThreat;

    
    private static void DEBUG(final int type, Object... message) 
	{		
		Logger.log( type,  OnAccessDlgActivity.class, message );
	}
        
    
    //** 
    // Activity
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	// No content view is set; the activity only hosts the threat dialogs created later.
    	getScanLogInfo(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Reached without a normal on-demand end: pending threats are logged as ignored and the
        // scan log, if open, is closed as stopped.
        if (!m_successFinished)
        {
        	processingUnresultThreats();
        	closeOnDemandScanLog();
        }
        if (m_fileThreatDialog != null)
        {
            m_fileThreatDialog.dismiss();
            m_fileThreatDialog = null;
        }
        if (m_appThreatDialog != null)
        {
        	m_appThreatDialog.dismiss();
        	m_appThreatDialog = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getScanLogInfo(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Threats advance one per focus gain of the window.
        if (hasFocus && !m_disableNextThreat)
        {
            processNextThreat();
        }
    }

    
    //**
    
    @Override
    public void resolveThreat(int uiAction)
    {
    	if (m_actualThread != null)
        {
        	// A non-blank hint is parsed as the package URI to uninstall, and only for the remove
        	// action.
        	String sApkPath = m_actualThread.hint;
        	// remove handling
        	if ( ( ! Tools.isBlank( sApkPath ) ) 
        		&&
        		( uiAction == UI_ACTION_REMOVE )
        	   )
        	{
        		uninstallThreat( sApkPath );
        	}
            // Only the on-demand and on-access sources are logged; a threat with any other level
            // is not recorded.
            if ( m_actualThread.level == ScanStateHolder.threatSourceOnDemand )
            {
            	addThreatToDemandScanLog(m_actualThread.body, m_actualThread.title, uiAction);
            }
            else if ( m_actualThread.level == ScanStateHolder.threatSourceOnAccess )
            {
            	logOnAccessThreat(m_actualThread.body, m_actualThread.title, uiAction);          	
            }
        }        
    }
    
    
    // **
    // Helpers     
    
    private void logOnAccessThreat(String threat, String objName, int iUIAction) 
    {
    	// Set threat parameters and log threat method
    	ThreatLogEntry threatLog = ThreatLogEntry.create();
    	
    	// The action comes from convertResolveActionOAScan; the object type, scanner id, user
    	// "user" and additional info " " are fixed.
    	threatLog.setAction(convertResolveActionOAScan(iUIAction));
    	threatLog.setObjType(ProductInfo.TYPE_FILE);
        threatLog.setScannerId(ThreatLogEntry.LEVEL_THREAT_ALT);
        threatLog.setObjName(objName);
        threatLog.setUserName("user");
        threatLog.setVirusName(threat);
        threatLog.setAdditionalInfo(" ");
        
        threatLog.addThreat();
	}
    
    
    /**
     * Quarantine maps to ACTION_QUARANTINED and remove to ACTION_DELETED; ignore or any other code
     * maps to ACTION_LEFT.
     */
    private int convertResolveActionODScan(int iUIAction) 
    {
    	int iLogAction = ScanLogEntry.ACTION_LEFT;
    	
    	if ( iUIAction == UI_ACTION_QUARANTINE )
    			iLogAction = ScanLogEntry.ACTION_QUARANTINED;
    	else if ( iUIAction == UI_ACTION_REMOVE )
    			iLogAction = ScanLogEntry.ACTION_DELETED;
    	
		return iLogAction;
	}
    
    /**
     * Quarantine maps to OBJ_TYPE_MEMORY and remove to OBJ_TYPE_UNKNOWN; any other code maps to
     * OBJ_TYPE_FILE, and the result is written as the threat log action.
     */
    private int convertResolveActionOAScan(int iUIAction) 
    {
    	int iLogAction = ThreatLogEntry.OBJ_TYPE_FILE;
    	
    	if ( iUIAction == UI_ACTION_QUARANTINE )
    		iLogAction = ThreatLogEntry.OBJ_TYPE_MEMORY;
    	else if ( iUIAction == UI_ACTION_REMOVE )
    		iLogAction = ThreatLogEntry.OBJ_TYPE_UNKNOWN;
    	
		return iLogAction;
	}
    
    private void getScanLogInfo(Intent p_intent)
    {
    	if(p_intent != null) {
            final Bundle extras = p_intent.getExtras();

            if (extras != null) 
            {
            	// A missing or non-Integer TYPE_SCAN means on-access, which changes nothing; only
            	// on-demand resets the log and counters, and a missing SCAN_LOG keeps any earlier
            	// ScanEntry.
            	final Object oTypeScan = extras.getSerializable("TYPE_SCAN");
            	int iTypeScan = ScanStateHolder.threatSourceOnAccess;            	
            	if ( oTypeScan != null && oTypeScan instanceof Integer)
            		iTypeScan = (Integer)oTypeScan;

            	if (iTypeScan == ScanStateHolder.threatSourceOnDemand) 
            	{
            		m_logScan = ScanLogEntry.create();
            		
            		final Object oScanLog = extras.getSerializable("SCAN_LOG");
            		if(oScanLog != null && oScanLog instanceof ScanEntry) {
            			m_scanLogInfo = (ScanEntry)oScanLog;
                    }
            		
                    m_deletedFiles = 0;
                    m_quarantinedFiles = 0; 
            	}
            }
        }
    }
    

    /**
     * Returns true when a threat was shown and false when the queue was empty.
     */
    private boolean processNextThreat()
    {
        boolean result = true;
        DEBUG(4, "processNextThreat");

        //get next threat
        final ConfigEntry nextThreat = ScanStateHolder.pollPendingThreat();
        if (nextThreat != null)
        {
        	DEBUG(4, "processNextThreat new threat VirusName: ", nextThreat.body, " FileName: ", nextThreat.title);
            m_actualThread = nextThreat;
            
            // selection of APK or file dialog
            if (nextThreat.priority == ProductInfo.TYPE_OTHER)
            {
            	getApplicationDialog().setThreatInfo(nextThreat.title, nextThreat.body);
            }
            else
            {
            	getFileDialog().setThreatInfo(nextThreat.title, nextThreat.body);
            }
        }
        else
        {
        	// An empty queue after an on-demand threat counts as success and closes the scan log.
        	// With no threat shown yet, or after an on-access one, the activity just finishes.
        	if ( m_actualThread != null && m_actualThread.level == ScanStateHolder.threatSourceOnDemand )
        	{
        		m_actualThread = null;
        		m_successFinished = true;
                // close log without user dialog
                closeOnDemandScanLog();
                result = false;
        	}
        	else
        	{
        		m_actualThread = null;
	        	// no threat, finish
	            finish();
	            result = false;
        	}
        }
        
        return result;
    }

	/**
	 * Counters change even after the log was closed and set to null; only the log write is skipped
	 * then.
	 */
	private void addThreatToDemandScanLog(String p_virusName, String p_objName, int p_deleteAction) 
    {
    	if(p_deleteAction == UI_ACTION_QUARANTINE) {
        	m_quarantinedFiles++;
        }
        else if(p_deleteAction == UI_ACTION_REMOVE) {
        	m_deletedFiles++;
        }
    	
    	if ( m_logScan != null )
    	{
    		// The converted action and the value 1 are set before addThreat records the object and
    		// virus names.
    		m_logScan.setThreatInfo( convertResolveActionODScan( p_deleteAction ), 1 );
    		m_logScan.addThreat( p_objName, p_virusName );
    	}
	}
    
    /**
     * Close On Demand Scan Log   
     */
    private void closeOnDemandScanLog() 
    {
		// Needs both an open log and the ScanEntry from the SCAN_LOG extra; otherwise nothing is
		// closed, opened or finished.
		if(m_logScan != null && m_scanLogInfo != null) 
		{
			// stamp end of scan
	        m_logScan.setUtcStop( m_scanLogInfo.lastSeen );
	        // Saves the ScanEntry's score and count, the two counters, and 0 for a normal end or 1
	        // when closed from onDestroy.
	        m_logScan.closeScan( 
	                    m_scanLogInfo.score,
	                    m_scanLogInfo.count,
	                    m_deletedFiles,
	                    m_quarantinedFiles,
	                    m_successFinished ? 0 : 1
	                );
			// do not save repeatedly
			m_logScan = null;
			
			// No log id is passed, so LogDetailActivity falls back to the last scan id; starting
			// from the application context needs FLAG_ACTIVITY_NEW_TASK.
			final Intent intent = new Intent(EmsApplication.getAppContext(), LogDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EmsApplication.getAppContext().startActivity(intent);

            finish();
		}
	}
    

     
    /**
     * Created once with this activity as both context and resolver, and shown again whenever it
     * has been dismissed.
     */
    private DlgApkInfected getApplicationDialog()
    {
        if (m_appThreatDialog == null)
        {
        	m_appThreatDialog = new DlgApkInfected(this, this);
        	m_appThreatDialog.show();
        }
        
        if (!m_appThreatDialog.isShowing())
        {
        	m_appThreatDialog.show();
        }
        
        return m_appThreatDialog;
    }
    
    private OnAccessDlgVirusFound getFileDialog()
    {
        if (m_fileThreatDialog == null)
        {
            // The source level is taken from the first file threat only, because later threats
            // reuse this dialog.
            m_fileThreatDialog = new OnAccessDlgVirusFound(this, m_actualThread.level, this);
            m_fileThreatDialog.show();
        }
        
        if (!m_fileThreatDialog.isShowing())
        {
        	m_fileThreatDialog.show();
        }
        
        return m_fileThreatDialog;
    }
    
    /**
     * Runs only if a threat was shown; it and every queued threat are resolved as ignore, so each
     * is logged by its level and none is uninstalled.
     */
    private void processingUnresultThreats()
    {
    	if (m_actualThread != null)
    	{
    		resolveThreat(UI_ACTION_IGNORE);

    		ConfigEntry threat = null;
            while ((threat = ScanStateHolder.pollPendingThreat()) != null)
            {
            	m_actualThread = threat;
            	resolveThreat(UI_ACTION_IGNORE);
            }
    	}
    }
    
    // Uninstall
    private void uninstallThreat(String sApkPath)
    {
    	m_disableNextThreat = true; // suppress threat dialogs while the uninstall dialog is open

        // ACTION_DELETE with the package URI starts the system uninstall screen in a new task.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse( sApkPath ));
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(uninstallIntent);
        // ResetThreatRunnable is built with this activity and run after
        // APP_THREAT_PROCESSING_TIMEOUT.
        m_delayHandler.postDelayed(new ResetThreatRunnable(this), APP_THREAT_PROCESSING_TIMEOUT);
    }
    

}

/*
 * Runs an on-demand scan as an AsyncTask. onPreExecute resets the shared cancel flag, saves the
 * notification status and shows scanning. doInBackground opens a native scan log, then, unless the
 * mode is 16, checks installed non-system launcher apps before starting the file scanner with this
 * task as listener. While a progress dialog is attached, scanner progress is polled every 200 ms.
 * onScanFinished ends the polling and gathers the infected objects, and finishScan either opens
 * OnAccessDlgActivity with the pending threats or closes the log and opens LogDetailActivity,
 * restoring the saved notification status.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.jniwrappers.ScanListener;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.MountPoints;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.ScanEntry;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.logging.Logger;

import java.util.ArrayList;

/**
 * Scanner which scan all files on device
 */
public class ScanTask extends AsyncTask<String[], String, Integer> implements ScanListener {
	private boolean debugLog = false;
	Context context=null;
    String currentFile=null;
    NotificationStatus scanStatus;
    
	/**
	 * Only quarantineActionCode is checked, in quarantineThreat, and it is the code onScanFinished
	 * passes.
	 */
	final int deleteActionCode = 111;
	final int quarantineActionCode = 222;
	
	String [] pendingPaths = null;
	private String[] targetPaths = null;
	private ScanManager scanManager = null;
	
	/* Native scan log of the current scan */
	ScanLogEntry scanner= null;
	
	/**
	 * These counters go to closeScan. scannedCount gets one per app checked plus the scanner's
	 * file count.
	 */
	int deletedCount = 0;
	int scannedCount = 0;
	int threatCount =0;
	int quarantinedCount = 0;
	
	/**
	 * Seconds since the epoch.
	 */
	long startTime = 0;
	long endTime = 0;
	/**
	 * 0 until scanFiles takes the scanner handle; onPreExecute registers flags with the value held
	 * then.
	 */
	int scanId = 0;
	/**
	 * Mode 16 scans files only; any other value checks apps first.
	 */
	int scanMode = 1;


	private boolean appScanEnabled = true;

	/**
	 * ConfigEntry lists; file threats are put in infections first and the app threats appended
	 * after them.
	 */
	ArrayList infections;
	ArrayList appInfections;
	
	private ScanProgressListener scanDialog = null;
	
	/**
	 * Whether the progress polling loop keeps running
	 */
	volatile boolean progressLoopActive;

	/**
	 * Static, so it is shared by all instances; it is reset in onPreExecute and onPostExecute and
	 * read by the app loop and computeScanResult.
	 */
	public static boolean scanCancelled = false;
	
	//Constructor
	public ScanTask() {
		super();
		this.context = (EmsApplication) EmsApplication.getAppContext();
		
		infections = new ArrayList<ConfigEntry>();
		appInfections = new ArrayList<ConfigEntry>();
		// Setting "30002" turns the app check in scanApps on or off.
		appScanEnabled = ((EmsApplication) context.getApplicationContext()).getSettings().getFlag("30002");

	}


	/**
	 * Title is the app's sourceDir, which scanApps stores in currentFile just before this call.
	 * Hint is "package:" followed by the package name. Body is the file the scanner reported.
	 */
	private void addPackageInfection(String fname, String packageName){
		
		ConfigEntry e = new ConfigEntry();
		e.title = currentFile;
		e.hint = Uri.fromParts("package", packageName, null).toString();
		e.body = fname;
		e.priority = ProductInfo.TYPE_OTHER;
		appInfections.add(e);
	}
	
	
	/**
	 * The summary's count is the number of infections, its score is scannedCount and its firstSeen
	 * is the log's start time. The infections are handed to ScanStateHolder before the dialog
	 * starts. The new-task flag is needed because the activity is started from the application
	 * context, not from an Activity. Both branches then clear the scan flags, restore the status
	 * saved in onPreExecute and drop the dialog, so no further progress reaches it.
	 */
	private void finishScan( ScannerWrappers.ScannerSettings scannerSettings ){	
		endTime = System.currentTimeMillis() / 1000;
		int scanResult = computeScanResult(scannerSettings);
		
		if (infections!=null && infections.size()!=0) {
			ScanEntry msg= new ScanEntry();
			msg.count=infections.size();
			msg.score=scannedCount;
			msg.status=scanResult;
			msg.lastSeen = System.currentTimeMillis() / 1000;
			msg.firstSeen = scanner.getUtcStart();
			
			Bundle b = new Bundle();
			b.putSerializable( "SCAN_LOG", msg );
			ScanStateHolder.addPendingThreats(infections);
			b.putSerializable( "TYPE_SCAN", ScanStateHolder.threatSourceOnDemand );
			Intent i = new Intent(EmsApplication.getAppContext(), OnAccessDlgActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtras(b);
			EmsApplication.getAppContext().startActivity(i);
		} else {
			//Function call to native code to store scan log.
			scanner.setUtcStop(endTime);
			scanner.closeScan(scannedCount, threatCount, deletedCount, quarantinedCount, scanResult);
			Intent i = new Intent(EmsApplication.getAppContext(), LogDetailActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			EmsApplication.getAppContext().startActivity(i);
		}
		ScanStateHolder.removeScanFlags(scanMode, scanId);
		NotificationController.getInstance().setStatus((Application) EmsApplication.getAppContext().getApplicationContext(), scanStatus);
		scanDialog = null;
	}
	

	/**
	 * Records the threat in the native log with no action taken.
	 */
	private void performDefaultAction(String objectPath, String name) {
		logTrace(4, "findInfiltration Default action.");
		scanner.setThreatInfo(ScanLogEntry.THREAT_ACTION_NONE, 1);
		scanner.addThreat(objectPath, name);

	}

	/**
	 * When ScanManager reports the path deletable, the threat is counted and logged as deleted;
	 * otherwise it is logged with no action.
	 */
	private void deleteThreat(String name, String objectPath, int action) {
		if (ScanManager.getInstance().isDeletable(objectPath)) {
		
			logTrace(4, "findInfiltration ScanActualThreatDelete if");
			deletedCount++; 
			scanner.setThreatInfo(ScanLogEntry.THREAT_ACTION_DELETED, 1);
			scanner.addThreat(objectPath, name);
		
		} else {
			performDefaultAction(objectPath, name);
		}

	}
	
	/**
	 * Returns 1 when the scan was cancelled, or when settings are given and runflag is 0, and 0
	 * otherwise. Example: not cancelled with runflag 0 gives 1, runflag 2 gives 0, and null
	 * settings give 1 only when cancelled.
	 */
	private int computeScanResult( ScannerWrappers.ScannerSettings scannerSettings ) {
		int scanResult = scanCancelled ? 1 : 0;
		
		if( scannerSettings != null && !scanCancelled && scannerSettings.runflag == 0 ) {
			scanResult = 1;
		}

		return scanResult;
	}
    
	/**
	 * A null or empty path list falls back to MountPoints.getExcludedPaths(). The log is
	 * configured and then opened, and this must happen before addThreat or closeScan is called.
	 */
	private void prepareScanner() {
	    // Creates scanner instance
		if (targetPaths==null || targetPaths.length<1){
			targetPaths = MountPoints.getExcludedPaths();
		}
	    scanner = ScanLogEntry.create();
	    scanner.setScanner(ThreatLogEntry.LEVEL_THREAT_DEFAULT, ActivationInfoCollector.getVirusDbVersion());
 	    scanner.setTask(0, ThreatLogEntry.TYPE_SPYWARE);
 	    scanner.setPaths(targetPaths );
 	    scanner.setUserName("user");
 	    scanner.openScan();
    }
	
	/**
	 * Counts and logs a quarantine only when ScanManager returns 0 for the path and the action is
	 * the quarantine code; in any other case the threat is logged with no action.
	 */
	private void quarantineThreat(String name, String objectPath, int action) {
		if ((ScanManager.getInstance().getQuarantineStatus(
				objectPath, 1) == 0)
				&& action == quarantineActionCode) {
			quarantinedCount++;

			logTrace(4, "findInfiltration ScanActualThreatQuarantine if");
			scanner.setThreatInfo(ScanLogEntry.THREAT_ACTION_QUARANTINED, 1);
			scanner.addThreat(objectPath, name);
		
		} else {
			performDefaultAction(objectPath, name);

		}
		
	}
	
	
	/**
	 * Lists MAIN/LAUNCHER activities and keeps those without the FLAG_SYSTEM bit, which is bit 0,
	 * so the == 1 test checks it. Results are per activity, so an app with two launcher activities
	 * is listed twice.
	 */
	private ArrayList listLaunchableApps() {
	ArrayList applications = new ArrayList();
	PackageManager pm = context.getPackageManager();
	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	final ArrayList pkgAppsList = (ArrayList) pm.queryIntentActivities(mainIntent, 0);

	boolean isSystemPackage;
	for (int x = 0; x < pkgAppsList.size(); x++) {
		isSystemPackage = (((ResolveInfo) pkgAppsList.get(x)).activityInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1;
		if (!isSystemPackage) {
			applications.add(pkgAppsList.get(x));
			
		}
	}
	return applications;
	} 	

	/**
	 * Runs on the background thread, publishing ScanManager's message for this scanId every 200 ms
	 * until onScanFinished clears the volatile flag. Interrupts are swallowed, so the loop
	 * continues.
	 */
	private void pollProgress(){
		if (debugLog) Log.i("Ems", "+BackgroundScan updateProgressDialog");

		while( progressLoopActive ) {
			try {
				if (debugLog) Log.i("Ems", " BackgroundScan updateProgressDialog publishProgress");
				publishProgress( ScanManager.getInstance().getProgressMessage(scanId) );	
				Thread.sleep( 200 );
			} catch (InterruptedException e  ) {
				// keep polling until the scan finishes
			}
		}
		if (debugLog) Log.i("Ems", "-BackgroundScan updateProgressDialog");
	}

	/**
	 * params[0], when present, replaces the target paths. The result is always null.
	 */
	@Override
	protected Integer doInBackground(String[]... params) {
		if (debugLog) Log.i("Ems", "+BackgroundScan doInBackground");
		logTrace(1, "doInBackground");
		
		infections.clear();
		appInfections.clear();

		if (params!=null && params.length>0){
			targetPaths=params[0];
		}
		prepareScanner();

		// scan mode 16 scans files only, without applications
		if (scanMode == 16){
			scanFiles();
		} else {
			scanApps();
			// A cancel during the app check finishes at once with null settings, so
			// computeScanResult returns 1 and the files are not scanned.
			if (scanCancelled){
				if (debugLog) Log.i("Ems", " BackgroundScan doInBackground bCanceled");
				finishScan( null );
			} else {
				if (debugLog) Log.i("Ems", " BackgroundScan doInBackground scanFiles");
				scanFiles();
			}
		}
		logTrace(32, "doInBackground");
		return null;
	}

	
		/**
		 * Each app's sourceDir is published as progress and passed to getActualFile. A non-blank
		 * result is recorded as an infection, and every app checked adds one to scannedCount. The
		 * loop stops as soon as scanCancelled is set.
		 */
		public void scanApps(){

			logTrace(1, "scanApps");

			if (appScanEnabled){
				ArrayList IApps = listLaunchableApps();
				logTrace(4, "scanApps count IApps: ", IApps.size());

				String actualFile=null;
				for (int i = 0; i < IApps.size()  && scanCancelled==false ; i++) {
					currentFile = (( (ResolveInfo) IApps.get(i)).activityInfo.applicationInfo.sourceDir);
					publishProgress( currentFile );
					actualFile= ScanManager.getInstance().getActualFile( currentFile );
					logTrace(4, "scanApps ActualFile: ",currentFile);
					scannedCount++;
					if (!Tools.isBlank(actualFile)){
						addPackageInfection(actualFile, (( (ResolveInfo) IApps.get(i)).activityInfo.applicationInfo.packageName));
					}

				}
			}
			logTrace(32, "scanApps");
		}
	

	/**
	 * Must be called before execute, as onPreExecute and doInBackground both read scanMode.
	 */
	public void setScanMode(int isFullScan){
		this.scanMode = isFullScan;
	}
	
	/**
	 * Write debug information to log depending on "verboseLevel".
	 * @param verboseLevel - Level of message: 1 while entering method, 32 while exiting 
	 * @param args - array of object which will be appended to log message 
	 */
	public void logTrace(int verboseLevel, Object... args){
		Logger.log(verboseLevel,ScanTask.class, args);
	}
	
	/**
	 * A null dialog, or any dialog while cancelled, is ignored, so passing null does not detach a
	 * dialog already set. An accepted dialog is sent the current scanId.
	 */
	public void setScanDialog(ScanProgressListener scanDialog) {
		if (scanDialog==null || scanCancelled) {
			
			if (debugLog) Log.i("Ems", " BackgroundScan setVisibilityDialog deleteDialog");
		} else {
			if (debugLog) Log.i("Ems", " BackgroundScan setVisibilityDialog !bCanceled");
			this.scanDialog = scanDialog;
			this.scanDialog.updateScanId(scanId);
		}
		if (debugLog) Log.i("Ems", "-BackgroundScan setVisibilityDialog");
	}	
	
	  @Override
	  protected void onPreExecute() {
		    if (debugLog) Log.i("Ems", "+BackgroundScan onPreExecute");
		    super.onPreExecute();	
			logTrace(1, "onPreExecute");
			scanCancelled=false;
			scanStatus = NotificationController.getInstance().getStatus();
			scanManager = ScanManager.getInstance();

		    ScanStateHolder.addScanFlags(scanMode, scanId);
			NotificationController.getInstance().setStatus((Application) EmsApplication.getAppContext().getApplicationContext(), NotificationStatus.ScanningNormal);	   

		      startTime = System.currentTimeMillis() / 1000;  

			logTrace(32, "onPreExecute");

			if (debugLog) Log.i("Ems", "-BackgroundScan onPreExecute");

		 }

	  @Override
	  protected void onPostExecute(Integer result) {
		  super.onPostExecute(result);
		  logTrace(1, "onPostExecute");
		  scanCancelled=false;
		  
		  logTrace(32, "onPostExecute");

	  }

	/**
	 * Stops the polling loop first. With setting "30000" on, which is the default, each infected
	 * object becomes a TYPE_FILE entry left for the user. With it off, each object is handled at
	 * once with the quarantine code. Example: 3 apps plus 120 scanned files give scannedCount 123.
	 */
	@Override
	public void onScanFinished( ScannerWrappers.ScannerSettings scannerSettings ) {
		progressLoopActive = false;
		String filePath;
		String atName="";
		boolean antivirusFileScan = ((EmsApplication) context.getApplicationContext()).getSettings().getBoolean("30000", true);
		while((filePath = scanManager.nextInfectedObject())!=null) {
			atName=scanManager.getThreatName();
			if (antivirusFileScan){
				ConfigEntry e = new ConfigEntry();
				e.title = filePath;
				e.body = atName;
				e.priority = ProductInfo.TYPE_FILE;
				infections.add(e);
			} else {
				handleInfiltration(atName, filePath, quarantineActionCode);
			}
		}


		infections.addAll(appInfections);
		scannedCount+=scanManager.getScannedFilesCount();

		finishScan( scannerSettings);
	}
	
	  @Override
	  protected void onProgressUpdate(String... values) {
		  if (debugLog) Log.i("Ems", "+BackgroundScan onProgressUpdate");
		   super.onProgressUpdate(values);
		   logTrace(1, "onProgressUpdate");
		   logTrace (4, "onProgressUpdate value:"+values[0]);
		   if (debugLog) Log.i("Ems", " BackgroundScan onProgressUpdate values[0]="+values[0]);
		   if (scanDialog!=null) {
			   if (debugLog) Log.i("Ems", " BackgroundScan onProgressUpdate ActualyScannedFile");
		       scanDialog.updateMessage(values[0]);
			}
		   logTrace(32, "onProgressUpdate");
		}
	
	public void scanFiles() {

		if (debugLog) Log.i("Ems", "+BackgroundScan scanFiles");

		logTrace(1, "scanFiles");
		// This task is the listener. The scanner handle becomes the scan id used for flags and
		// progress. The loop flag is raised first, as a short scan may finish before pollProgress.
		progressLoopActive = true;
		scanManager.runDemandScanner(targetPaths, this);
		// The handle is read only after the scanner has been started.
		scanId = scanManager.getScannerSettings().handle;                  
		
		ScanStateHolder.addScanFlags(scanMode, scanId);
		
		// Without a dialog, no progress is polled.
		if (scanDialog != null) {
			scanDialog.updateScanId(scanId);
			pollProgress();
		}

		logTrace(32, "scanFiles");

		if (debugLog) Log.i("Ems", "-BackgroundScan scanFiles");

	}

	
	/**
	 * Counts every threat, then picks the action from integer setting "30007": 0 quarantines, 1
	 * deletes, and any other value, e.g. 2, logs the threat with no action.
	 */
	public void handleInfiltration(String name, String fileName, int action) {
		logTrace(1, "findInfiltration");
		threatCount++;
		int actualAction = ((EmsApplication) context.getApplicationContext()).getSettings().getIntOrZero("30007");
		logTrace(4, "findInfiltration Default action: ", actualAction);

		switch (actualAction) {

		case 0:
			quarantineThreat(name, fileName, action);
			break;
		case 1:
			deleteThreat(name, fileName, action);
			break;
		default:
			performDefaultAction(fileName, name);
			break;
		}

		logTrace(32, "findInfiltration");

	}	
}

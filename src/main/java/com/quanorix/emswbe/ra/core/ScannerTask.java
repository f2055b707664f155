/*
 * Runs an on-demand virus scan in an AsyncTask and records the results in a ScanLogEntry.
 * onPreExecute opens the log and obtains the ScanManager, and doInBackground relies on both. When
 * setting "30002" is set it first checks installed non-system launcher apps, then starts the
 * demand scanner with this object as listener. onScanFinished drains the engine's infected
 * objects, either only logging them or handing them to handleInfiltration, and closes the log with
 * the counters from both phases. Scan flag 256 is added with the scanner handle when the file scan
 * starts and removed when it finishes.
 */
package com.quanorix.emswbe.ra.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.antivirus.ScanManager;
import com.quanorix.emswbe.antivirus.ScanStateHolder;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.jniwrappers.ScanListener;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers.ScannerSettings;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;

public class ScannerTask extends AsyncTask<Void, Integer, Integer> implements ScanListener {

    Context context = null;
    String currentFile = null;
    /**
     * The counters accumulate across the app check and the file scan and are passed to closeScan
     * at the end.
     */
    int deletedCount = 0;
    int scannedCount = 0;
    int infectedCount = 0;
    int quarantinedCount = 0;
    int scanHandle = 0;
    boolean reportOnly = false;
    int scanMode = 0;
    String userName = "user";
    private ScanManager threatEngine;
    ScanLogEntry scanner;
    private String[] paths;

    /**
     * An action of 1 makes the scan report-only; any other value lets handleInfiltration apply the
     * configured action. A blank user keeps the name "user".
     */
    public ScannerTask(String pathsToScan, int action, String user, int mode) {
        log(1, "ScannerTask"); //$NON-NLS-1$
        reportOnly = false;
        if (action == 1) {
            reportOnly = true;
        }
        context = EmsApplication.getAppContext();
        parsePaths(pathsToScan);

        if (!Tools.isBlank(user)) userName = user;
        scanMode = mode;
        log(32, "ScannerTask"); //$NON-NLS-1$
    }

    /**
     * Splits on '|', which is escaped because split takes a regex, so "a|b" gives ["a", "b"]. A
     * blank input, or one containing ${ScanAll}, keeps the single path "/".
     */
    private void parsePaths(String pathsToScan) {
        paths = new String[1];
        paths[0] = "/"; //default
        if (!Tools.isBlank(pathsToScan) && !pathsToScan.contains("${ScanAll}")) {
            paths = pathsToScan.split("\\|");
        }
    }

    /**
     * Installed apps are checked before files are scanned, and the task's result is always null.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        log(1, "doInBackground"); //$NON-NLS-1$
        scanInstalledApps();
        runDemandScan();

        log(32, "doInBackground"); //$NON-NLS-1$
        return null;
    }

    public void scanInstalledApps() { // scan installed apps
        log(32, "scanApps"); //$NON-NLS-1$
        log(1, "scanApps"); //$NON-NLS-1$
        EmsApplication emsApplication = (EmsApplication) context.getApplicationContext();
        // With setting "30002" off, no apps are checked and the counters stay unchanged.
        if (emsApplication.getSettings().getFlag("30002") == true) {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            ArrayList<ResolveInfo> appsList = (ArrayList<ResolveInfo>) context.getPackageManager().queryIntentActivities(mainIntent, 0);
            log(4, "scanApps count IApps: ", appsList.size());
            for (int i = 0; i < appsList.size(); i++) {
                boolean isSystem = false;
                // Tests the FLAG_SYSTEM bit of the app's flags, so only apps without it are
                // scanned.
                isSystem = (appsList.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;

                if (!isSystem) {
                    currentFile = appsList.get(i).activityInfo.applicationInfo.sourceDir;
                    String threatName = ScanManager.getInstance().getActualFile(currentFile);
                    log(4, "scanApps ActualFile: ", currentFile);
                    scannedCount++;
                    // A non-blank name means a detection. Apps are only logged with ACTION_NONE,
                    // whether or not the scan is report-only.
                    if (!Tools.isBlank(threatName)) {
                        infectedCount++;
                        scanner.setThreatInfo(ScanLogEntry.ACTION_NONE, 1);
                        scanner.addThreat(currentFile, threatName);
                    }
                }
            }
        }
        log(32, "scanApps"); //$NON-NLS-1$
    }

    public void log(int level, Object... args) {
        Logger.log(level, ScannerTask.class, args);
    }

    /**
     * The engine calls this when the demand scan started in runDemandScan ends; it uses the handle
     * stored at that point.
     */
    @Override
    public void onScanFinished(ScannerSettings settings) {
        log(1, "scanFinished");
        ScanStateHolder.removeScanFlags(256, scanHandle);
        String threatPath;
        // Pulls infected paths until the engine returns null, and reads each threat name right
        // after its path.
        while ((threatPath = threatEngine.nextInfectedObject()) != null) {
            infectedCount++;
            String threatName = threatEngine.getThreatName();
            if (reportOnly) {
                scanner.setThreatInfo(ScanLogEntry.ACTION_NONE, 1);
                scanner.addThreat(threatPath, threatName);
            } else {
                handleInfiltration(threatName, threatPath);
            }
        }

        // Adds the engine's file count to the number of apps already counted by scanInstalledApps.
        scannedCount += threatEngine.getScannedFilesCount();
        // The stop time is recorded in whole seconds.
        scanner.setUtcStop(System.currentTimeMillis() / 1000);
        int cancelled = 0;
        // A runflag of 0 marks the scan as cancelled, while null settings count as not cancelled.
        if (settings != null && settings.runflag == 0) {
            cancelled = 1;
        }
        scanner.closeScan(scannedCount, infectedCount, deletedCount, quarantinedCount, cancelled);
        log(32, "scanFinished");
    }

    @Override
    protected void onPostExecute(Integer arg0) { // finish scan
        log(1, "onPostExecute"); //$NON-NLS-1$
        super.onPostExecute(arg0);
        log(32, "onPostExecute"); //$NON-NLS-1$
    }


    /**
     * The action comes from setting "30007": 0 quarantines, 1 deletes, and any other value only
     * logs. When quarantine or deletion fails, the threat is logged with ACTION_NONE and no
     * counter is incremented.
     */
    public void handleInfiltration(String threatName, String filePath) {
        log(1, "findInfiltration"); //$NON-NLS-1$
        int action;
        EmsApplication emsApplication = (EmsApplication) context.getApplicationContext();
        action = emsApplication.getSettings().getIntOrZero("30007");
        log(4, "findInfiltration Default action: ", action);
        switch (action) {
            case 0: // QUARANTINE
                // quarantineThreat signals success with 0; deleteThreat below signals it with
                // true.
                if (ScanManager.getInstance().quarantineThreat(filePath, 1) == 0) {
                    log(4, "findInfiltration ScanActualThreatQuarantine if");
                    quarantinedCount++;
                    scanner.setThreatInfo(ScanLogEntry.ACTION_QUARANTINED, 1);
                    scanner.addThreat(filePath, threatName);
                } else {
                    log(4, "findInfiltration ScanActualThreatQuarantine else");
                    scanner.setThreatInfo(ScanLogEntry.ACTION_NONE, 1);
                    scanner.addThreat(filePath, threatName);
                }
                break;
            case 1: // DELETE
                if (ScanManager.getInstance().deleteThreat(filePath)) {
                    log(4, "findInfiltration ScanActualThreatDelete if");
                    deletedCount++;
                    scanner.setThreatInfo(ScanLogEntry.ACTION_DELETED, 1);
                    scanner.addThreat(filePath, threatName);
                } else {
                    log(4, "findInfiltration ScanActualThreatDelete else");
                    scanner.setThreatInfo(ScanLogEntry.ACTION_NONE, 1);
                    scanner.addThreat(filePath, threatName);
                }
                break;
            default: // SCAN_ONLY
                log(4, "findInfiltration Default action.");
                scanner.setThreatInfo(ScanLogEntry.ACTION_NONE, 1);
                scanner.addThreat(filePath, threatName);
                break;
        }
        log(32, "findInfiltration"); //$NON-NLS-1$
    }

    public void runDemandScan() { //  scan files
        log(1, "scanFiles"); //$NON-NLS-1$
        // With the extension check off, files are scanned whatever their extension.
        threatEngine.setExtensionsCheck(false);
        threatEngine.runDemandScanner(paths, this);
        // The handle is read only after runDemandScanner returns, and onScanFinished later clears
        // flag 256 with it.
        scanHandle = threatEngine.getScannerSettings().handle;
        ScanStateHolder.addScanFlags(256, scanHandle);
    }

    /**
     * AsyncTask runs this before doInBackground, so scanner and threatEngine are set before the
     * scan uses them.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        infectedCount = 0;
        log(1, "onPreExecute"); //$NON-NLS-1$
        ScanStateHolder.addScanFlags(256, scanHandle);
        scanner = ScanLogEntry.create();
        scanner.setScanner(ThreatLogEntry.LEVEL_THREAT_DEFAULT, ActivationInfoCollector.getVirusDbVersion());
        scanner.setTask(scanMode, ThreatLogEntry.TYPE_VIRUS);
        scanner.setPaths(paths);
        scanner.setUserName(userName);
        scanner.openScan();
        threatEngine = ScanManager.getInstance();
        log(32, "onPreExecute"); //$NON-NLS-1$
    }

}

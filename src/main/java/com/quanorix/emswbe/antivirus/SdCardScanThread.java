/*
 * Runs an on-demand scan of the primary external storage and handles the results when the scanner
 * calls back. run sets the scanning-SD-card status, starts the scan with this object as
 * ScanListener, and records the scan handle with flag 4096 in ScanStateHolder. onScanFinished
 * clears that flag and handle and refreshes the notification. When runflag is 1, it then collects
 * every infected object. Setting "40001" sends them to the found-threat screen; otherwise setting
 * "40003" decides whether each is quarantined, deleted or only logged.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Application;
import android.os.Environment;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.ScanListener;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers.ScannerSettings;
import com.quanorix.emswbe.jniwrappers.ThreatAction;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdCardScanThread extends Thread implements ScanListener {

    final ScanOnAccess owner;

    ScanManager scanner = ScanManager.getInstance();
    int scanHandle = 0;
    boolean showThreatsInList;

    public SdCardScanThread(ScanOnAccess owner) {
        this.owner = owner;
    }

    public void onScanFinished(ScannerSettings scannerSettings) {

        owner.SDCardStopCheck();
        // Flag 4096 pairs with the addScanFlags call in run.
        ScanStateHolder.removeScanFlags(4096, scanHandle);

        Tools.updateStatusNotification((EmsApplication) owner.myContext
                .getApplicationContext());

        // Results are handled only when the scanner's runflag is 1. Any other value ends the
        // callback after the bookkeeping above.
        if (scanner.getScannerSettings().runflag != 1) {
            return;
        }
        String infected;
        List<ConfigEntry> foundThreats = new ArrayList<ConfigEntry>();
        // getThreatName is called right after each nextInfectedObject, pairing each path with its
        // threat name. The loop stops at the first null.
        while ((infected = scanner.nextInfectedObject()) != null) {
            ConfigEntry threatEntry = new ConfigEntry();
            threatEntry.title = infected;
            threatEntry.body = scanner.getThreatName();
            threatEntry.priority = ProductInfo.TYPE_FILE;
            // level marks these threats as coming from the on-access source.
            threatEntry.level = ScanStateHolder.threatSourceOnAccess;
            foundThreats.add(threatEntry);

        }
        showThreatsInList = owner.mySettings.getFlag("40001");
        if (showThreatsInList) {
            ScanStateHolder.addPendingThreats(foundThreats);
            ScanOnAccess.showFoundThreatActivity(owner.myContext);
        }
        else {
            // A missing value reads as 0, which quarantines.
            int threatAction = owner.mySettings.getIntOrZero("40003") ;
            ThreatLogEntry logEntry;
            // One log entry object serves all threats. Its name, virus and action are overwritten
            // on each pass before addThreat.
            logEntry = ThreatLogEntry.create();
            int threatNum = foundThreats.size();
            for (int i = 0; i < threatNum; i++) {
                logEntry.setScannerId(ThreatLogEntry.LEVEL_THREAT_ALT);
                logEntry.setObjName(foundThreats.get(i).title);
                logEntry.setVirusName(foundThreats.get(i).body);
                boolean delete;
                switch (threatAction) {
                    // Quarantine. The log entry is added only when the status is 0.
                    case 0:
                        logEntry.setAction(ThreatAction.ACTION_QUARANTINE);
                        int status = ScanManager.getInstance().quarantineFile(
                                logEntry.getObjName(), 1);
                        if (0 == status) {
                            logEntry.addThreat();
                        }
                        break;
                    case 1:
                        logEntry.setAction(ThreatAction.ACTION_DELETE);
                        // RemoveFile takes the path as bytes in the platform default charset, and
                        // a return of 0 counts as success.
                        delete = (0 == ScanManager.RemoveFile(logEntry.getObjName().getBytes()));
                        if (delete) {
                            logEntry.addThreat();
                        }
                        break;
                    default:
                        // Any other action code only records the threat.
                        logEntry.setAction(ThreatAction.ACTION_REPORT);
                        logEntry.addThreat();
                        break;
                }
            }
        }
    }

    public void run() {
        File sdCard = Environment.getExternalStorageDirectory();
        // Only the primary external storage root is scanned.
        String[] targets = {
                sdCard.getPath()
        };
        NotificationController.getInstance().setStatus(
                (Application) EmsApplication.getAppContext()
                        .getApplicationContext(),
                NotificationStatus.ScanningSDCard);

        scanner.runDemandScanner(targets, this);

        // The handle is read from the scanner settings after the scan has been started.
        scanHandle = scanner.getScannerSettings().handle;

        ScanStateHolder.addScanFlags(4096, scanHandle);

    }
}

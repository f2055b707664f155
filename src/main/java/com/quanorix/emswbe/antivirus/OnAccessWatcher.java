/*
 * Watches download folders under storage roots and scans files that land in them.
 * DirectoryObserver objects pass changed file paths to addPendingPath, which stamps each path with
 * the current time in pendingPaths under pendingLock and wakes the PendingScanThread. That thread
 * calls scanFile once a path has been quiet for longer than scanDelayMs. scanFile asks ScanManager
 * for a threat name and, depending on settings, either hands the threat to the found-threat screen
 * or quarantines, deletes or only logs the file. watchAllStorage, watchPath and unwatchPath build,
 * start, stop and drop observers for each root.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Application;
import android.os.Environment;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.FileConstants;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.MountPoints;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OnAccessWatcher {

    /**
     * Delay in milliseconds. A queued path is scanned only once its latest event is older than
     * this, and PendingScanThread also sleeps this long between polls.
     */
    static int scanDelayMs = 1000;

    /**
     * DirectoryObserver objects for the watched folders. removeWatchersFor replaces this list with
     * a new one rather than editing it in place.
     */
    private LinkedList watchers = new LinkedList();
    /**
     * Maps a file path to the time in milliseconds of its latest event. Every access in this code
     * holds pendingLock.
     */
    HashMap pendingPaths = new HashMap();
    Object pendingLock = new Object();

    final private Preferences settings;
    private PendingScanThread scanThread = new PendingScanThread(this);
    final Application app;
    /**
     * PendingScanThread sets this true when its loop begins and false when the loop exits.
     * wakeScanThread reads it.
     */
    boolean scanning = false;
    /**
     * While this is true, PendingScanThread breaks out of its pass over pendingPaths and stops
     * polling.
     */
    boolean paused = false;

    /**
     * Folder name watched under each root. From API level 8 it is replaced by the platform's
     * download directory constant.
     */
    private String downloadDirName = "Download";

    public OnAccessWatcher(Application application) {
        app = application;
        settings = ((EmsApplication)app).getSettings();
        if (true == Tools.isApiLevelAtLeast8()) {
            downloadDirName = Environment.DIRECTORY_DOWNLOADS;
        }
        // The scan thread starts here, so it is already waiting before any folder is watched.
        scanThread.start();
    }

    /**
     * Clears paused and starts each observer currently held in watchers.
     */
    private void startWatching() {
        paused = false;
        for (Object o : watchers) {
            DirectoryObserver s = (DirectoryObserver)o;
            s.startWatching();
        }
    }

    /**
     * Appends the separator only when it is missing, so a root given with or without a trailing
     * separator yields the same prefix.
     */
    private static String withSeparator(String path) {
        return path.endsWith(FileConstants.separator) ? path : path + FileConstants.separator;
    }

    /**
     * Adds observers for the download folder under one root in three spellings: lower case, upper
     * case and capitalised. It then adds the name exactly as configured, unless an existing
     * observer already has that path. For example, with "Download" under root R it adds
     * R/download/, R/DOWNLOAD/ and R/Download/. The final check then finds R/Download/ already
     * present, so no fourth observer is added.
     */
    private void addWatchersFor(String aPath) {
        String path = withSeparator(aPath);
        watchers.add(new DirectoryObserver(this, path + downloadDirName.toLowerCase()));
        watchers.add(new DirectoryObserver(this, path + downloadDirName.toUpperCase()));
        // Builds the capitalised spelling: the first character upper-cased and the rest
        // lower-cased.
        char firstToUpper = downloadDirName.charAt(0);
        String firstToUpperName = new String(new char[]{firstToUpper});
        firstToUpperName = firstToUpperName.toUpperCase();
        firstToUpperName += downloadDirName.substring(1).toLowerCase();
        watchers.add(new DirectoryObserver(this, path + firstToUpperName));
        // The trailing separator is needed for the match because each DirectoryObserver stores its
        // path with one appended.
        String newAbsName = path+downloadDirName+FileConstants.separator;
        for (Object o : watchers) {
            DirectoryObserver s = (DirectoryObserver) o;
            if (s.getPath().equals(newAbsName) == true) {
                newAbsName = null;
                break;
            }
        }
        if(null != newAbsName)
        watchers.add(new DirectoryObserver(this, newAbsName));
    }


    /**
     * When scanning is false, start is called on the thread first. The notify is made inside the
     * thread's own monitor, which is the monitor PendingScanThread.run waits on.
     */
    private void wakeScanThread() {
        if(!scanning)
        scanThread.start();
        synchronized (scanThread) {
            scanThread.notify();
        }

    }

    /**
     * Keeps only observers whose path does not start with aPath. unwatchPath passes a path that
     * ends in the separator, so "/mnt/sdcard/" keeps "/mnt/sdcard2/...".
     */
    private void removeWatchersFor(String aPath) {
        // A new list is built and swapped in because removing from watchers during the for-each
        // loop would throw ConcurrentModificationException. Observers are not stopped here;
        // unwatchPath stops them first.
        LinkedList aFiltered = new LinkedList();
        for (Object o : watchers) {
            DirectoryObserver s = (DirectoryObserver)o;
            if (!s.getPath().startsWith(aPath)) {
                aFiltered.add(s);
            }
        }
        watchers = aFiltered;
    }

    /**
     * DirectoryObserver.onEvent calls this for every named event. A null path is ignored.
     */
    final void addPendingPath(String path) {
        if (path!=null) {
            synchronized (pendingLock) {
                // put replaces any earlier time, so a file that keeps being written waits until
                // its events stop. For example, with scanDelayMs 1000, events at 0 ms and 800 ms
                // make the file eligible only after 1800 ms.
                pendingPaths.put(path, System.currentTimeMillis());
            }
            // This wake runs after pendingLock is released. The scan thread takes its own monitor
            // before pendingLock, so taking the two locks in the opposite order here could
            // deadlock.
            wakeScanThread();
        }
    }

    /**
     * Scans one file and acts on a hit. PendingScanThread calls it while holding pendingLock. It
     * returns quietly when settings are missing, when flag "40000" is off or when no threat name
     * comes back, and it swallows any exception.
     */
    final void scanFile(String path) {
        try {
            if (null == settings)
                return;
            if (settings.getFlag("40000"))
            {
                String infectedName; 
                infectedName = ScanManager.getInstance().getThreatName(path);
                List<ConfigEntry> foundThreats;
                foundThreats = new ArrayList<ConfigEntry>();
                if (!Tools.isBlank(infectedName))
                {
                    // Flag "40001" chooses between showing the threat to the user and applying the
                    // stored action directly.
                    if (settings.getFlag("40001"))
                    {
                        ConfigEntry threatEntry = new ConfigEntry();
                        threatEntry.title = path;
                        threatEntry.body = infectedName;
                        threatEntry.priority = ProductInfo.TYPE_FILE;
                        ScanOnAccess.addNewThreat(app, threatEntry);
                        ScanOnAccess.showFoundThreatActivity(app);
                    }
                    else
                    {
                        // Action code from setting "40003": 0 quarantines, 1 deletes, and any
                        // other value only logs.
                        int threatAction = settings. getIntOrZero("40003");
                        int status = -1;
                        ThreatLogEntry logEntry;
                        logEntry = ThreatLogEntry.create();
                        logEntry.setObjType(ThreatLogEntry.ACTION_NONE);
                        logEntry.setScannerId(ThreatLogEntry.LEVEL_THREAT_ALT);
                        logEntry.setObjName(path);
                        logEntry.setUserName("user");
                        logEntry.setAdditionalInfo(" ");
                        logEntry.setVirusName(infectedName);
                        switch (threatAction) {
                            case 0:
                                logEntry.setAction(ThreatLogEntry.OBJ_TYPE_MEMORY);
                                status = ScanManager.getInstance().quarantineFile(
                                        path, 1);
                                // The log entry is written only when quarantineFile returns 0.
                                if (0 == status) {
                                    logEntry.addThreat();
                                }
                                break;
                            case 1:
                                logEntry.setAction(ThreatLogEntry.OBJ_TYPE_UNKNOWN);
                                boolean delete = ScanManager.getInstance().deleteFile(path);
                                // The threat is logged only when deleteFile reports success.
                                if (delete) {
                                    logEntry.addThreat();
                                }
                                break;
                            default:
                                // Other action codes record the threat without touching the file.
                                logEntry.setAction(ThreatLogEntry.OBJ_TYPE_FILE);
                                logEntry.addThreat();
                                break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {}


    }

    /**
     * Adds observers under every storage path from MountPoints, then starts all observers. The
     * primary external storage root is added separately only when no mount path equals it exactly
     * as a string.
     */
    public void watchAllStorage() {
        String excludeThis = Environment.getExternalStorageDirectory().toString();
        for (String path : MountPoints.getStoragePaths()) {
            addWatchersFor(path);
            if (path.equals(excludeThis)) {
                excludeThis = null;
            }
        }
        if (excludeThis != null) {
            addWatchersFor(excludeThis);
        }
        startWatching();
    }

    /**
     * Adds observers for one root and starts only those whose path begins with it. Observers under
     * other roots are left as they are.
     */
    public void watchPath(String path) {
        path = withSeparator(path);
        paused = false;
        addWatchersFor(path);
        for (Object o : watchers) {
            DirectoryObserver s = (DirectoryObserver)o;
            if (s.getPath().startsWith(path)) {
                s.startWatching();
            }
        }
    }

    /**
     * Stops and drops every observer under the root, then removes queued paths under it. paused is
     * true only while those steps run.
     */
    public void unwatchPath(String path) {
        path = withSeparator(path);
        for (Object o : watchers) {
            DirectoryObserver s = (DirectoryObserver)o;
            if (s.getPath().startsWith(path)) {
                s.stopWatching();
            }
        }
        removeWatchersFor(path);
        paused = true;
        synchronized (pendingLock) {
            Iterator iterator = pendingPaths.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry e = (Map.Entry) iterator.next();
                String ePath = (String)e.getKey();
                // Queued files below the root are dropped so they are not scanned after watching
                // stops.
                if (ePath.startsWith(path)) {
                    iterator.remove();
                }
            }
        }
        paused = false;
    }
            
}

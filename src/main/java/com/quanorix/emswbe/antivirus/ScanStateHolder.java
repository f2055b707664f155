/*
 * Process-wide static state for scans. It holds a bit set of active scan kinds, the handles of
 * running on-demand scans, a stack of threats waiting to be shown and a reusable ScanTask. The
 * writers and pollers share one lock, while getScanFlags and getScanTask read without it.
 */
package com.quanorix.emswbe.antivirus;

import android.os.AsyncTask;

import com.quanorix.emswbe.library.ConfigEntry;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Stack;

public class ScanStateHolder {

    /**
     * Threat source codes for ConfigEntry.level; SdCardScanThread uses threatSourceOnAccess.
     */
    public static int threatSourceOnDemand = 9;
    public static int threatSourceOnAccess = 18;

    private static int scanFlags = 0;
    private static LinkedHashSet scanIds = new LinkedHashSet();
    private static Stack pendingThreats = new Stack();
    private static Object lock = new Object();
    private static ScanTask scanTask = null;

    /**
     * Returns the current task unless it has finished or never started, in which case a new task
     * replaces it. A running task is returned as is. An AsyncTask can execute only once, so a
     * finished task cannot be run again.
     */
    public static ScanTask getScanTask() {
        if (null == scanTask) {
            scanTask = new ScanTask();
        } else if((AsyncTask.Status.FINISHED == scanTask.getStatus()) || (AsyncTask.Status.PENDING == scanTask.getStatus())){
            scanTask = null;
            scanTask = new ScanTask();
        }
        return scanTask;
    }

    public static final void addScanFlags(int flags, int scanId) {
        synchronized (lock) {
            scanFlags |= flags;
            // A scanId of 0 sets the flags without recording a handle.
            if (0 != scanId) {
                scanIds.add(scanId);
            }
        }
    }

    public static void addPendingThreat(ConfigEntry threat) {
        synchronized (lock) {
            pendingThreats.add(threat);
        }
    }

    public static void addPendingThreats(List newThreats) {
        synchronized (lock) {
            pendingThreats.addAll(newThreats);
        }
    }

    public static final int getScanFlags() {
        return scanFlags;
    }

    /**
     * Clears the given bits and forgets the handle. Removing a handle that is not recorded changes
     * nothing in the set.
     */
    public static final void removeScanFlags(int flags, int scanId) {
        synchronized (lock) {
            scanFlags &= ~flags;
            scanIds.remove(scanId);
        }
    }

    /**
     * Stops each recorded handle, then empties the set, all under the lock.
     */
    public static final void stopAllDemandScans() {
        synchronized (lock) {
            Iterator iterator = scanIds.iterator();
            while (iterator.hasNext()) {
                ScanManager.StopOnDemandScan((Integer) iterator.next());
            }
            scanIds.clear();
        }
    }

    /**
     * Pops the most recently added threat, so threats come out last in, first out. Returns null
     * when none are left.
     */
    public static ConfigEntry pollPendingThreat() {
        synchronized (lock) {
            ConfigEntry result = null;
            if (!pendingThreats.isEmpty()) {
                result = (ConfigEntry) (pendingThreats.pop());
            }
            return result;
        }
    }

}

/*
 * Background loop that drains OnAccessWatcher's queue of pending paths. It waits on its own
 * monitor while the queue is empty, then sets a scanning-download status. Every scanDelayMs it
 * scans and removes each path whose latest event is older than that delay, until the queue empties
 * or watching is paused. It then refreshes the status notification and repeats while
 * owner.scanning is true. On exit it reverts the global status and clears scanning.
 */
package com.quanorix.emswbe.antivirus;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.StatusCategory;
import com.quanorix.emswbe.library.Tools;

import java.util.LinkedList;
import java.util.Map;

class PendingScanThread extends Thread {

    final OnAccessWatcher owner;

    PendingScanThread(OnAccessWatcher owner) {
        this.owner = owner;
    }

    public void run() {
        // wakeScanThread skips calling start while this is true.
        owner.scanning = true;
        try {
            do {
                // The check and the wait hold this thread's monitor, which wakeScanThread needs to
                // notify, so a path queued after the check still wakes the thread.
                synchronized (this) {
                    boolean paths_empty;
                    synchronized (owner.pendingLock) {
                        paths_empty = owner.pendingPaths.isEmpty();
                    }

                    if (true == paths_empty) {
                        // A wakeup with nothing queued just falls through to the polling loop,
                        // which ends after one pass once it finds the queue empty.
                        wait();
                    }
                }

                NotificationController.getInstance().setStatus(owner.app,
                        NotificationStatus.ScanningDownload);

                boolean finished;
                do {
                    // Sleeping first lets new events on the same files reset their timestamps
                    // before anything is scanned.
                    Thread.sleep(OnAccessWatcher.scanDelayMs);
                    LinkedList bufList = null;

                    synchronized (owner.pendingLock) {
                        for (Object o : owner.pendingPaths.entrySet()) {
                            // A pause ends the pass early. Paths already collected are still
                            // removed below.
                            if (true == owner.paused) {
                                break;
                            }
                            Map.Entry e = (Map.Entry) o;
                            long creationTime = (Long) e.getValue();
                            String path = (String) e.getKey();
                            long currentTime = System.currentTimeMillis();
                            // The test is strictly greater-than: with scanDelayMs 1000, a path
                            // stamped at 5000 ms is scanned only when the clock reads 6001 ms or
                            // later.
                            if (currentTime - creationTime > OnAccessWatcher.scanDelayMs) {
                                // scanFile runs while pendingLock is held, so addPendingPath calls
                                // from observers block until the pass ends.
                                owner.scanFile(path);
                                // Finished paths are collected and removed after the loop, because
                                // removing from the map while iterating its entry set would throw
                                // ConcurrentModificationException.
                                if (bufList == null) {
                                    bufList = new LinkedList();
                                }
                                bufList.add(path);
                            }
                        }
                        if (bufList != null) {
                            for (Object o : bufList) {
                                owner.pendingPaths.remove(o);
                            }
                        }
                        // stop polling while paused or once nothing is left to scan
                        finished = (true == owner.paused) ||
                                (owner.pendingPaths.isEmpty() == true);
                    }
                } while (false == finished);

                Tools.updateStatusNotification((EmsApplication) owner.app.getApplicationContext());

            } while (true == owner.scanning);
        }

        catch (Exception e) {
        } finally {

            NotificationController.getInstance().revertStatus(owner.app,
                    StatusCategory.Global);
            // Cleared last, so a later wakeScanThread sees that the loop has ended.
            owner.scanning = false;

        }
    }
}

/*
 * Background worker that waits on its own monitor until pendingTasks is nonzero, then polls
 * AntispamFilter for received MMS. It stops polling when the expected deletions are counted down,
 * when running turns false, or after about 1000 rounds, in which case it rereads MMS from the
 * database and drops all pending work. Its inputs are the public fields running, pendingTasks,
 * pendingMmsDeletes, contentResolver and context. Setting running to false ends run once the
 * thread is past its wait.
 */
package com.quanorix.emswbe.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.quanorix.emswbe.library.ProtectionFlags;

public class AntispamMonitorThread  extends Thread {
    private boolean debugLog = false;
    public boolean running = true;
    /**
     * A bit mask: only the bit with value 2 (MMS) gets work here, but any nonzero value keeps the
     * polling loop sleeping and counting.
     */
    public int pendingTasks = 0;
    public int pendingMmsDeletes;
    public ContentResolver contentResolver = null;
    public Context context = null;
    int iterationCount;
    
    @Override
    public void run() 
    {
		if (debugLog) Log.i("Ems", "+AntispamThread: run");
    	ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamThread.run() += entering method ...");
    	// Deletions counted before this thread started are discarded, so only counts set later are
    	// tracked.
    	pendingMmsDeletes = 0;
        do {
            try {
				if (debugLog) Log.i("Ems", " AntispamThread: run: wait enter");
            	ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamThread.run() == wait enter");
                synchronized (this) {
                    // An interrupt lands in the catch below, and the outer loop waits again while
                    // running is true. Work handed over before the wait began is not waited for,
                    // since its notify came too early to be seen.
                    if (pendingTasks == 0) {
                        wait();
                    }
                }

				if (debugLog) Log.i("Ems", " AntispamThread: run: wait release");
                ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamThread.run() == wait release");
                if (!running) {
                	ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamThread.run() == !bRunAntispamThread");
                	break;
                }
                // Each pass gets a fresh round budget; iterationCount is also what lets bit 2 be
                // cleared.
                iterationCount = 0;
                // poll for received MMS while tasks are pending, for at most 1000 rounds
                while (true) {
                    if ((pendingTasks & 2) > 0) {
                        int iDelMms = AntispamFilter.processReceivedMms(contentResolver, context);
                        if (iDelMms >= 1) {
            				if (debugLog) Log.i("Ems", " AntispamThread: run: MMS found and processed iDelMms=" + iDelMms);
        					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamThread.run() == iDelMms = " + Integer.toString(iDelMms));
                            if (pendingMmsDeletes > 0) {
                                pendingMmsDeletes -= iDelMms;
                                if (pendingMmsDeletes < 0) pendingMmsDeletes = 0;
                                // Resetting to 1 after a successful delete restarts the round
                                // budget, so each new MMS gets a full polling window, and makes
                                // iterationCount positive so the bit can be cleared.
                                iterationCount = 1;
                            }
                            // With no deletions expected, bit 2 drops only after at least one
                            // round, e.g. an MMS found in round 0 with pendingMmsDeletes 0 keeps
                            // polling once more.
                            if (pendingMmsDeletes == 0 && iterationCount > 0) pendingTasks &= ~2;
                        }
                    }
                    if (pendingTasks != 0 && running) {
                        // Polls fast first, then slower: rounds 0 to 399 sleep 30 ms and rounds
                        // 400 to 1000 sleep 70 ms, about 12 s plus 42 s from a fresh start.
                        if (iterationCount < 400) Thread.sleep(30);
                        else Thread.sleep(70);
                        // Post-increment: at 999 the test passes and the count becomes 1000; the
                        // next round fails the test, leaves 1001 and falls through to the limit
                        // check.
                        if (running && iterationCount++ < 1000) continue;
                    }
                    // Reached only by running out of rounds, not by the bit being cleared or
                    // running turning false.
                    if (iterationCount >= 1000) {
        				if (debugLog) Log.i("Ems", " AntispamThread: run: iCnt >= 1000");
                        AntispamFilter.readActualMmsFromDb(contentResolver, context);
        				ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamThread.run() == iCnt > 400");
                        pendingTasks = 0;
                        pendingMmsDeletes = 0;
                    }
                    break;
                }
            } catch (Exception e1) {
				// Any exception also ends the pass with pending state unchanged; if pendingTasks
				// is still nonzero, the next pass skips the wait and polls again.
				if (debugLog) Log.e("Ems", " AntispamThread run catch"); if (debugLog) e1.printStackTrace();
            }
        } while (running);
		if (debugLog) Log.i("Ems", "-AntispamThread: run");
    	ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamThread.run() -= leaving method");
    }
}

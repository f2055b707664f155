/*
 * Repeats a full contact sync pass until one pass succeeds. A pass begins, loads, writes and
 * commits contacts, syncs the list to each MountPoints storage path, resets setting "7000a" to 0
 * and finishes. On SyncAbortException it polls isWaiting every 500 ms and then rereads the storage
 * paths. On any other failure it drops the first path if the failure came during the path sync,
 * then waits 5 s. cleanup runs in finally after every attempt.
 */
package com.quanorix.emswbe.antitheft.sms;

import com.quanorix.emswbe.library.MountPoints;

import java.util.List;

class ContactSyncWorker implements Runnable {
    final ContactSyncer syncer;
    
    ContactSyncWorker(ContactSyncer contactSyncer) {
        super();
        syncer = contactSyncer;
    }
    
    @Override
    public void run() {
        boolean result = false;
        boolean secondarySync = false;
        List<String> extIds = MountPoints.getStoragePaths();
        do {
            syncer.beginSync();
            try {
                syncer.loadContacts();
                syncer.writeContacts();
                syncer.commit();
                // While this is true, a failure is blamed on the first storage path in extIds.
                secondarySync = true;
                ContactSyncer.syncList(syncer, extIds);
                secondarySync = false;
                syncer.settings.setInt("7000a", 0);
                syncer.finish();
                result = true;
            } catch(SyncAbortException sae) {
                	syncer.cleanup();
                	while (syncer.isWaiting())
                        try {
                            Thread.sleep(500);
                        } catch(InterruptedException e) { }
                    // Paths are reread because storage may have changed while the syncer was
                    // waiting.
                    extIds = MountPoints.getStoragePaths();
            } catch(Exception e) {
                    syncer.cleanup();
                    // drop the storage that failed during the secondary sync
                    if (secondarySync) {
                        // The guard keeps an empty path list from throwing on remove.
                        if (extIds.size() > 0)
                            extIds.remove(0);
                        secondarySync = false;
                    }

                try {
                    Thread.sleep(5000);
                } catch(InterruptedException ie) { }
            } finally {
               syncer.cleanup();
            }
        } while(!result);
    }
}

/*
 * Runs one audit pass on its own thread for an Auditor, asking each audit item for a report and
 * publishing the collected results back into the auditor's shared fields. A full pass reports only
 * enabled items, while a quick pass reports every item. A cancel request is checked before each
 * item, and the running flag is cleared whatever the outcome.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.os.Looper;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class AuditRunnable implements Runnable {
  final Auditor auditor;
  final boolean fullAudit;
  final boolean settingEnabled;
  AuditRunnable(Auditor auditor, boolean newFullAudit, boolean newSettingEnabled) {
    this.auditor = auditor;
    this.fullAudit = newFullAudit;
    this.settingEnabled = newSettingEnabled;
  }
  @Override
  public void run() {
    // Gives this thread a Looper so Handler objects can be created on it. The looper is quit once
    // the items are done, so Looper.loop() at the end delivers what they posted and returns.
    Looper.prepare();
    Lock lock = new ReentrantLock();
    lock.lock();
    try {
      List<AuditResult> vals = new ArrayList<AuditResult>();
      auditor.session = new AuditReport(fullAudit, auditor.context);
      for (int i = 0; i < auditor.items.size(); ++i) {
        // On cancel the flag is reset so the next run starts clean, and results are nulled; the
        // finally block still clears running and quits the looper.
        if (auditor.cancelled) {
          auditor.cancelled = false;
          auditor.results = null;
          return;
        }
        auditor.currentItem = auditor.items.get(i).toString();
        ProtectionFlags.getInstance().sendLog(8,
        268435456, 50332930,
             "Auditor.doAuditAsync()+="+((AuditItem) auditor.items.get(i)).isEnabled());
        if(LogFile.loggingEnabled) Log.i("Ems","--SecurityAudit:doAuditAsync(); ="+((AuditItem) auditor.items.get(i)).isEnabled());
        
        // Full audits skip disabled items; a non-full audit reports every item whatever its
        // enabled state.
        if (fullAudit && ((AuditItem) auditor.items.get(i)).isEnabled())
        	vals.add(((AuditItem) auditor.items.get(i)).createReport(settingEnabled, fullAudit));
        else if (!fullAudit){
        	vals.add(((AuditItem) auditor.items.get(i)).createReport(settingEnabled, fullAudit));

        }
      }
      
      // Results are published only after all items finish, so on an exception the previous results
      // stay in place.
      auditor.results = vals.toArray(new AuditResult[vals.size()]);
    }
    catch (Exception e) {
      Log.e("EMS_SECURITY_AUDIT_Auditor", String.valueOf(e.getMessage()));
      ProtectionFlags.getInstance().sendLog(8,
        268435456, 50332930,
             "Auditor.doAuditAsync().catchSettings+="+e.getMessage());
	    ProtectionFlags.getInstance().sendLog(8,
	                268435456, 50332930,
	                "DataAudit.doAuditAsync().printStackTraceSettings+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));

      e.printStackTrace();
    }
    finally {
      auditor.running = false;
      lock.unlock();
      Looper.myLooper().quitSafely();
    }
    Looper.loop();
  } // run
}

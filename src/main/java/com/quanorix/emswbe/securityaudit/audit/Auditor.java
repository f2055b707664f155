/*
 * Owns the list of security audit items and runs them, either synchronously through doAudit or on
 * a background thread started by startAuditAsync, storing the latest result array and session in
 * volatile fields that the worker thread writes. init must be called first to build the nine items
 * and apply preference values to each. applyDisabledItems then turns off items by position, and
 * the running flag keeps a second audit from starting while one is active. It also supplies a
 * schedule period read from preferences.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.PeriodProvider;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.command.SecurityAuditCommand;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.securityaudit.SettingsTabActivity;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Auditor implements PeriodProvider {
  
  /** Collection of audit items */    
  ArrayList items;
  
  /** Indicates if some audit method is running */  
  volatile boolean running;
  
  /** Results returned from last audit operation */    
  volatile AuditResult[] results;
  
  /** Result of last audit operation */   
  volatile AuditReport session;
  
  /** Current audit item */   
  volatile String currentItem;
  
  /** Current settings */
  Preferences  settings;
  
  /** Application Context */
  final Context context;

  /** Used to signal async audit cancel */
  volatile boolean cancelled;

   
  /**
   * Leaves the item list empty, so an audit run before init reports no items.
   */
  public Auditor(EmsApplication application) {
    trace(1, new Object[] {"Auditor"});      
    items = new ArrayList();
    running = false;
    results = null;
    session = null;
    currentItem = "";
    settings = application.getSettings();
    context = application;
    cancelled = false;
    trace(32, new Object[] {"Auditor"});
  } 
  
  /** System trace */  
  public static void trace(int log_type, Object... objects) {
    Logger.log(log_type, Auditor.class, objects);
  }
  
  /**
   * Matches names against item titles; for each name only the first item with that title changes,
   * and names with no match are ignored.
   */
  private void setItemsEnabled(String[] names, boolean val) {
    for (int i = 0; i < names.length; i++)
      for (int j = 0; j < items.size(); j++)
        if (names[i].equals(((AuditItem)items.get(j)).getTitle())) { 
          ((AuditItem)items.get(j)).setEnabled(val); 
          break;
        }
  }
  
  /**
   * Pairs the i-th item name with the i-th key of SettingsTabActivity.idsBoolean, so the item
   * order built in init must match that array. A missing preference counts as true, so only items
   * stored as false are disabled; the rest keep their current state.
   */
  public void applyDisabledItems (Application app) {
     List<String> disabledItems = new ArrayList<String>();
      Preferences settings = ((EmsApplication)app).getSettings();
       for (int i = 0; i < getItemNames().length; i++)
         if (!settings.getBoolean(SettingsTabActivity.idsBoolean[i], true))
           disabledItems.add(getItemNames()[i]);
     disableItems(disabledItems.toArray(new String[disabledItems.size()]));
  }
  
  /**
   * Clears any earlier items before adding, so calling it twice does not duplicate them; each item
   * then reads its own settings through applyAction.
   */
  public void init(Preferences prefs, Application ap) { 
    trace(1, new Object[] {"init"});
    
    items.clear();
    
    items.add(new BatteryAuditItem(ap.getResources().getString(R.string.SecurityAudit_AuditItem_Battery), 
    		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Description), 
    		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_ToString),ap));
    
     items.add(new BluetoothAudit(ap.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), 
       		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Description), 
       		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_ToString), ap));

    items.add(new DataAudit(ap.getResources().getString(R.string.SecurityAudit_AuditItem_Data), 
      		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_Data_Description), 
      		ap.getResources().getString(R.string.SecurityAudit_AuditItem_Data_ToString), ap));

    items.add(new DiskSpaceAudit(ap.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace),
    		ap.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_Description),
    		ap.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ToString), ap));
    
    items.add(new GpsAuditItem(ap.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), 
         		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Description), 
         		 ap.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_ToString), ap));
    
    items.add(new GsmNetworkAuditItem(ap.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), 
        	ap.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Description), 
        	ap.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_ToString), ap));

    items.add(new InstalledAppAuditItem(ap.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), 
        ap.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp_Description), 
        ap.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp_ToString), ap));
    
    items.add(new MemoryCardAuditItem(ap.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), 
        ap.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Description), 
        ap.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_ToString), ap));

    items.add(new UsbAuditItem(ap.getResources().getString(R.string.SecurityAudit_AuditItem_USB), 
            ap.getResources().getString(R.string.SecurityAudit_AuditItem_USB_Description),
            ap.getResources().getString(R.string.SecurityAduit_AuditItem_USB_ToString), ap));
    
    for (int i = 0; i < items.size(); ++i)
      ((AuditItem)items.get(i)).applyAction(prefs);
        
    trace(32, new Object[] {"init"});  
  }
  
  /**
   * Synchronized with isRunning; running is set before the thread starts, so a second call during
   * an audit returns without doing anything, and the runnable clears the flag when done.
   */
  public synchronized void startAuditAsync(boolean full) {
    if (!isRunning()) {
      boolean settingEnabled = settings.getFlag("80001");
      this.running = true;
      new Thread(new AuditRunnable(this, full, settingEnabled)).start();
    }
  }

  public void disableItems(String[] names) {
    setItemsEnabled(names, false);
  }
  
  /**
   * Runs a full audit on the calling thread, reporting only enabled items. Returns true when
   * results were stored, and false if an audit was already running or an item threw; in the
   * failure case the previous results are kept.
   */
  public boolean doAudit() {
    trace(1, new Object[] {"doAudit"});   
    boolean ret_val = false;
    if (!isRunning()) {
      trace(4, new Object[] {"doAudit"});
      boolean settingEnabled = settings.getFlag("80001");
      this.running = true;
      List<AuditResult> vals = new ArrayList<AuditResult>();
      try {
        session = new AuditReport(true, context);

        for (int i = 0; i < items.size(); i++) {
          currentItem = ((AuditItem)items.get(i)).toString();
          ProtectionFlags.getInstance().sendLog(8,
        	        268435456, 50332930,
        	             "Auditor.doAuditAsync()+="+((AuditItem)items.get(i)).isEnabled());
        	  
        	  if(LogFile.loggingEnabled) Log.i("Ems","--SecurityAudit:doAuditAsync(); ="+((AuditItem)items.get(i)).isEnabled());
          	        	  
          // Disabled items are skipped entirely, so results holds one entry per enabled item.
          if (((AuditItem)items.get(i)).isEnabled())
        	  vals.add(((AuditItem)items.get(i)).createReport(settingEnabled,true));
        }

        results = vals.toArray(new AuditResult[vals.size()]);
        trace(32, new Object[] {"doAudit"});
        ret_val = true;
      }
      catch (Exception e) {
    	if(LogFile.loggingEnabled) e.printStackTrace();
       
		trace(4, new Object[] {"doAudit exception"});
         ret_val = false;
      }
      finally {
        running = false;
      }
    }
    
    return ret_val;
  }

  /**
   * Wraps each non-null item in a SecurityAuditCommand, keeping item order; null entries are
   * dropped, so the list can be shorter than items.
   */
  public List toItemWrappers() {
    List ret_val = new ArrayList(items.size());  
    for (Iterator it = items.iterator(); it.hasNext();) {
      AuditItem item = (AuditItem)it.next();
      if (item != null)
        ret_val.add(new SecurityAuditCommand(item));
    }
    return ret_val;
  } // toItemWrappers
  
  /**
   * Null before the first completed audit and after a cancelled async run.
   */
  public AuditResult[] getResults() {
    return results;
  }
  
  public synchronized boolean isRunning() {
    return running;
  }
  
  /**
   * Titles come out in item order, which applyDisabledItems relies on.
   */
  public String[] getItemNames() {
   String[] ret_val = new String[items.size()];
   for (int i = 0; i < items.size(); i++)
     ret_val[i] = ((AuditItem)items.get(i)).getTitle();
   return ret_val;
  }
  
  /**
   * Returns the live list, so changes made by callers affect later audits.
   */
  public ArrayList getItems() {
    return items;
  }

@Override
public long getPeriod(Preferences preferences, Context ctx) {
	// Returns -1 when either argument is null; otherwise the int preference is widened to long,
	// with 86400 used as the default.
	if(preferences == null  || ctx == null)
		return -1;
	
	return 1l*preferences.getInt("80011", 86400/*( 3600 * 24 )*/);
}
}

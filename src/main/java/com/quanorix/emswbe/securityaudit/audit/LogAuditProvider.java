/*
 * Reads stored audit sessions back from the native audit log and turns them into results and list
 * entries. getItems lists one named, dated entry per session id. getReports opens one session,
 * reads its records one by one, and lets a temporary audit item, chosen by each record's section
 * id, rebuild the result.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.Application;
import android.content.Context;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogAuditProvider implements AuditDataSource {

  Context context;

  int limit;

  Preferences settings;

  public LogAuditProvider(Application context) {
    this.context = context;
    settings = ((EmsApplication) context).getSettings();
    // A stored value n gives a limit of (n + 1) * 10, so 2 gives 30.
    limit = (settings.getIntOrZero("80002") + 1) * 10;

  }

  private AuditResult createResult(AuditLogEntry e) {
    AuditResult result = null;
    // Section ids without a case, such as 2, 4 or 7, give null, and getReports skips those
    // records.
    switch (e.getSectionId()) {
      case 1: {
        BatteryAuditItem item = new BatteryAuditItem(e, context);
        result = item.audit();
      }
        break;
      case 3: {
        result = new BluetoothAudit(e, context).buildSourceResult();
      }
        break;
      case 5: {
        DiskSpaceAudit item = new DiskSpaceAudit(e, context);
        result = item.buildSourceResult();
      }
        break;
      case 6: {
        result = new GsmNetworkAuditItem(e, context).buildStatusReport();
      }
        break;
      case 8: {
        result = new InstalledAppAuditItem(e, context).buildStatusReport();
      }
        break;
      case 9: {
        result = new GpsAuditItem(e, context).buildStatusReport();
      }
        break;
      case 10: {
        result = new DataAudit(e, context).buildNetworkResult();
      }
        break;
      case 11: {
        result = new MemoryCardAuditItem(e, context).buildStatusReport();
      }
        break;
      case 12: {
        result = new UsbAuditItem(e, context).buildWrapperDetails();
      }
        break;
      default:
        break;
    }
    return result;
  }

  @Override
  public AuditResult[] getReports(String key) {
    List list = new ArrayList();
    AuditLogEntry entry = AuditLogEntry.create();
    // The key must parse as an int or NumberFormatException is thrown; the handle is closed only
    // when the section opened, and reading stops at the first nonzero return.
    if (entry.openAuditSection(Integer.parseInt(key))) {
      while (entry.readAuditSection() == 0) {
        AuditResult r = createResult(entry);
        if (r != null)
          list.add(r);
      }
      entry.closeLogHandle();
    }
    return (AuditResult[]) list.toArray(new AuditResult[list.size()]);
  }

  @Override
  public LogEntry[] getItems() {
    AuditLogEntry entry = AuditLogEntry.create();
    int lastId = entry.getLastId(5);
    // Slot i - 1 holds session i; a session that fails to open leaves its slot null, and a last id
    // of 0 gives an empty array.
    LogEntry[] ret = new LogEntry[lastId];
    for (int i = 1; i <= lastId; i++)
      if (entry.openAuditSection(i)) {
        LogWrappers.LogAuditHeader head = entry.getAuditHeader();
        String name = context.getString(R.string.SecurityAudit_Logs_Item_Name) + " " + i;
        // The header start time is multiplied by 1000 to give the milliseconds that Date expects.
        java.util.Date d = new java.util.Date(head.utcStart * 1000L);
        ret[i - 1] = new LogEntry(name, d);
        entry.closeLogHandle();
      }
    return ret;
  }

}

/*
 * Lists the apps that can be started from the launcher, with label, install path and icon, and
 * attaches per-app entries that include the memory used by a running process of that package.
 * createReport queries launcher activities and keeps one per package. It then builds the detail
 * rows and computes memory for each app through the ActivityManager. buildStatusReport instead
 * reads stored app records one by one from an AuditLogEntry and looks up icons against the current
 * launcher activities. Both wrap their rows in a one-row envelope marked OK, because this item
 * only lists and never warns or fixes.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AppEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InstalledAppAuditItem extends AuditItem {
    /**
     * Intent that matches launcher entry points (ACTION_MAIN with CATEGORY_LAUNCHER); both
     * constructors set it and every package query uses it.
     */
    final Intent mainIntent;
    /**
     * Replaced on each report call: createReport stores a list with one entry per package,
     * buildStatusReport the raw query result.
     */
    List apps;
    AuditLogEntry scanData = null;

    public InstalledAppAuditItem(String name, String desc, String toString, Context context2) {
        super(name, desc, toString, context2);
        this.mainIntent = new Intent(Intent.ACTION_MAIN, null);
        Intent localIntent = this.mainIntent;
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public InstalledAppAuditItem(AuditLogEntry auditLogEntry, Context context) {
        super(//
                context.getString(R.string.SecurityAudit_AuditItem_InstalledApp), // name
                context.getString(R.string.SecurityAudit_AuditItem_InstalledApp_Description), // desc
                context.getString(R.string.SecurityAudit_AuditItem_InstalledApp_ToString), // toString
                context);
        scanData = auditLogEntry;

        // intent pre launcher aplikacie
        mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Returns the total PSS of a process running the package, converted from kilobytes to bytes,
     * or 0 when none runs. Example: 2048 kB gives 2,097,152. The break leaves only the inner loop,
     * so when several processes list the package, the last match supplies the figure.
     */
    private int getProcessMemory(ActivityManager am, String pkgname) {
        Debug.MemoryInfo[] memoryInfo = null;

        //check for every running process if it belongs to pkgname
        for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses()) {
            for (String pkgs : pi.pkgList) {
                if (pkgname.equals(pkgs)) {
                    //get memory info for it's process
                    int[] pid = {pi.pid};
                    memoryInfo = am.getProcessMemoryInfo(pid);
                    break;
                }
            }
        }

        if (memoryInfo != null && memoryInfo[0] != null) {
            return memoryInfo[0].getTotalPss() * 1024;
        } else {
            return 0;
        }
    }

    /**
     * Finds the launcher entry whose install path equals entry.path and returns its icon. It
     * returns null when none matches or when a lookup throws, and the exception is printed.
     */
    private Drawable findAppIcon(AppEntry entry, List list2) {
        Drawable value = null;
        try {
            value = null;
            int i = 0;
            while (i < list2.size()) {
                if (((ResolveInfo) list2.get(i)).activityInfo.applicationInfo.sourceDir.equals(entry.path)) {
                    value = context.getPackageManager().getApplicationIcon((((ResolveInfo) list2.get(i)).activityInfo.applicationInfo));
                    return value;
                }
                ++i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Keeps only the first launcher activity seen for each package, in query order.
     */
    private List queryLauncherApps() {
        List list = new LinkedList();
        List tempList = context.getPackageManager().queryIntentActivities(this.mainIntent, 0);
        HashMap map = new HashMap();

        ResolveInfo ri;
        for (Iterator it = tempList.iterator(); it.hasNext(); ) {
            ri = (ResolveInfo) it.next();
            //special treatment of launcher apps, they are added only if they are from different packages
            String pkgName = (ri.activityInfo.applicationInfo).packageName;
            // HashMap.put returns null only for a package not seen before, and that is what admits
            // the entry. Example: an app with two launcher activities contributes one row.
            Object value = map.put(pkgName, pkgName);
            if (value == null) {
                list.add(ri);
            }
        }

        return list;
    }

    @Override
    public FixStatus applyFix(Handler handler) {
        // Posts the NotFixable ordinal to the handler when one is given, and returns NotFixable.
        if (handler != null) {
            Message msg = Message.obtain(null, FixStatus.NotFixable.ordinal());
            handler.sendMessage(msg);
        }
        return FixStatus.NotFixable;
    }

    public AuditResult buildStatusReport() {
        AuditResult outerResult = null;

        ArrayList details = new ArrayList();
        // Uses the query result with every launcher activity kept, since the list only serves to
        // find icons for stored paths.
        apps = context.getPackageManager().queryIntentActivities(this.mainIntent, 0);

        if (scanData != null) {
            AppEntry appInfo;
            // Reads stored records while readAuditProc returns 0, then calls closeAuditProc once
            // to end the read.
            while (scanData.readAuditProc() == 0) {
                try {
                    appInfo = new AppEntry(scanData.getProcName(), scanData.getProcPath(), scanData.getMemUsage());
                    // These rows carry no user data, unlike the live rows, which hold their
                    // ResolveInfo.
                    details.add(new AuditDetail(scanData.getProcName(), scanData.getProcPath(), getStatusColor(AuditStatus.Neutral), false, findAppIcon(
                            appInfo, apps), null));
                } catch (ArithmeticException e) {
                    // entry skipped
                }
            }
            scanData.closeAuditProc();

            AuditResult result = new AuditResult(details, this);

            // envelope
            details = new ArrayList();
            details.add(new AuditDetail(//
                    context.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), // message
                    null, // information
                    null, // informationColor
                    result));
            ((AuditDetail) details.get(0)).setStatus(AuditStatus.OK);
            // outer result
            outerResult = new AuditResult(details, this);
        }
        return outerResult;
    }

    @Override
    public AuditResult createReport(boolean includeFix, boolean reset) {
        AuditResult cur;
        AuditResult outerResult;

        // The parameters are not consulted, and each call queries the launcher list again.
        apps = queryLauncherApps();

        List details = new ArrayList();
        ApplicationInfo appInfo;
        ResolveInfo resolveInfo;
        for (int i = 0; i < apps.size(); ++i) {
            resolveInfo = (ResolveInfo) apps.get(i);
            appInfo = (resolveInfo.activityInfo.applicationInfo);
            // Each row keeps its ResolveInfo as user data, so later steps can get back to the
            // launcher activity.
            details.add(new AuditDetail(// message 
                    context.getPackageManager().getApplicationLabel(appInfo).toString(), // information
                    resolveInfo.activityInfo.applicationInfo.sourceDir, // informationColor
                    getStatusColor(AuditStatus.Neutral), //
                    false, //
                    context.getPackageManager().getApplicationIcon(appInfo), // aiIcon
                    apps.get(i))); // Object userData
        }

        cur = new AuditResult(details, this);

        // envelope
        details = new ArrayList();
        details.add(new AuditDetail(//
                context.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), // message
                null, // information
                null, // informationColor
                cur));
        ((AuditDetail) details.get(0)).setStatus(AuditStatus.OK);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // outer result
        outerResult = new AuditResult(details, this);

        // A second pass over the same list adds one AppEntry extra per app, carrying label,
        // install path and process memory in bytes. Rows and extras follow the same order.
        for (int i = 0; i < apps.size(); ++i) {
            ResolveInfo ri = (ResolveInfo) apps.get(i);
            ActivityInfo ai = ri.activityInfo;
            outerResult.addExtra(new AppEntry(context.getPackageManager().getApplicationLabel(
                    ai.applicationInfo).toString(), ai.applicationInfo.sourceDir, getProcessMemory(am, ai.packageName)));
        }
        // The current-status value is the number of launcher apps found, e.g. 42 apps gives 42;
        // desired status is 0.
        outerResult.setValues(AuditConstants.ITEM_INSTALLED_APPS, AuditConstants.MONITOR_ACTIVE, apps.size(), 0,
                AuditConstants.OUTCOME_OK, AuditConstants.FIX_OUTCOME_NONE);

        return outerResult;
    }

    @Override
    public void applyAction(Preferences d) {
    }

    @Override
    public String toString() {
        return displayName;
    }

}

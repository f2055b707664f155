/*
 * Scans a newly installed package, named in an intent, on its own thread. setContextAndIntent must
 * be called before start, because run reads both fields. run finds the package's APK through the
 * owner's PackageManager and asks ScanManager for a threat name. On a hit it queues a ConfigEntry
 * and opens the found-threat screen, and errors are sent to ProtectionFlags logs. After refreshing
 * the status notification, run prepares and enters a Looper, so the thread keeps running until
 * that Looper is quit.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

public class PackageInstallThread extends Thread {

    final ScanOnAccess owner;

    Context context = null;
    Intent intent = null;
    /**
     * Holds this thread's Looper once run has prepared it.
     */
    Looper looper = null;

    public PackageInstallThread(ScanOnAccess owner) {
        this.owner = owner;
    }

    public void setContextAndIntent(Context aContext, Intent aIntent) {
        context = aContext;
        intent = aIntent;
    }

    public void run() {
        Looper.prepare();

        looper = Looper.myLooper();

        Uri data;
        try {
            // The PackageManager is fetched lazily from the context and cached on the owner.
            if (owner.myPackageManager == null) {
                owner.myPackageManager = context.getPackageManager();
            }

            data = intent.getData();
            if(data != null) {
                // For a package: URI, the scheme-specific part is the package name; for example,
                // "package:a.b" gives "a.b".
                String pname = data.getEncodedSchemeSpecificPart();
                PackageInfo info = owner.myPackageManager.getPackageInfo(pname,
                        PackageManager.GET_META_DATA);
                // sourceDir is the installed APK path, which is the file that gets scanned.
                String sDir = info.applicationInfo.sourceDir;
                String viriName  =  ScanManager.getInstance().getThreatName(sDir);

                if (!Tools.isBlank(viriName)) {
                    // The entry carries the APK path in title, the threat name in body and the
                    // full package URI in hint.
                    ConfigEntry threatEntry = new ConfigEntry();
                    threatEntry.priority = ProductInfo.TYPE_OTHER;
                    threatEntry.hint = data.toString();
                    threatEntry.body = viriName;
                    threatEntry.title = sDir;
                    ScanOnAccess.addNewThreat(context, threatEntry);

                    ScanOnAccess.showFoundThreatActivity(context);


                    ProtectionFlags.getInstance().sendLog(
                            8, 268435456,
                            50332930,
                            "PhoneLocker.run()._viriName+=" + viriName);
                }
            }

        } catch (Exception e) {
            // Errors land here, such as an unknown package name or a context or intent that was
            // never set. Both the message and the stack trace are sent as log entries.
            ProtectionFlags.getInstance().sendLog(
                    1,
                    -1073741824,
                    50331904,
                    "ScanOnAccess.InstallThread.run().catch+="
                            + e.getMessage());

            ProtectionFlags.getInstance().sendLog(
                    1,
                    -1073741824,
                    50331904,
                    "ScanOnAccess.InstallThread.run().printStackTrace+="
                            + ProtectionFlags.stackTraceToString(e
                            .getStackTrace()));

            Log.i("Ems", " InstallThread catch");
        } finally {
            // The notification is refreshed whether or not the scan succeeded.
            Tools.updateStatusNotification((EmsApplication) owner.myContext
                    .getApplicationContext());
        }
        // Looper.loop blocks until the Looper is quit, so run does not return on its own.
        Looper.loop();
    }

}

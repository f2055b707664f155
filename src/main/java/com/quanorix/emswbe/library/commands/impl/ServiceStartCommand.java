/*
 * Schedules an hourly wake-up broadcast to MainIntentReceiver. Once per instance, and only while
 * the license is active, it also starts the protection components. Each execute reschedules the
 * alarm, and then the license check and the started flag decide whether the SMS sender service,
 * the antispam init broadcast, the antitheft service, the download-folder watcher and the status
 * notification are started. It never sets a result, so the dispatcher reports it with arg1 0 and a
 * null argument.
 */
package com.quanorix.emswbe.library.commands.impl;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.FileConstants;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.antispam.AntispamIntentReceiver;
import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antitheft.services.SMSenderService;
import com.quanorix.emswbe.antivirus.OnAccessWatcher;
import com.quanorix.emswbe.antivirus.ScanOnAccess;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;
import com.quanorix.emswbe.main.MainIntentReceiver;
import com.quanorix.emswbe.settings.Preferences;

import java.io.File;

public class ServiceStartCommand implements Command
{
  final Preferences settings;
  final Application context;
  final ActivationStatusProvider license;
  final AlarmManager alarmManager;
  /**
   * Never assigned here, so getResult returns null.
   */
  CommandResult lastResult;
  /**
   * One-shot guard: unlike the alarm, the services start at most once per instance.
   */
  boolean started;

  public ServiceStartCommand(Application ctx)
  {
    this.context = ctx;
    this.started = false;
    this.settings = ((EmsApplication)ctx).getSettings();
    this.license = ((EmsApplication)ctx);
    this.alarmManager = ((AlarmManager)ctx.getSystemService("alarm"));
  }

  public int getId()
  {
    // The fixed id 2 matches the dispatcher slot, and setId does nothing, so enqueue cannot
    // renumber this command.
    return 2;
  }

  public void setId(int id)
  {
  }

  public void setArgument(Object argument)
  {
  }

  public Object getArgument() {
    return null;
  }

  public void execute() {
    Intent intent = new Intent(this.context, MainIntentReceiver.class);
    intent.setAction("TRIGGER_WAKEFULL_SERVICE");
    // Request code 0 with no flags gives an equal PendingIntent on every call, which lets cancel
    // match the earlier alarm.
    PendingIntent alarmIntent = PendingIntent.getBroadcast(this.context, 0, intent, 0);

    this.alarmManager.cancel(alarmIntent);

    // Type 2 is ELAPSED_REALTIME_WAKEUP, so 10000 is measured in milliseconds since boot. Once the
    // device has been up longer than 10 s, the first broadcast fires at once and then every
    // 3600000 ms (one hour).
    this.alarmManager.setRepeating(2, 10000L, 3600000L, alarmIntent);

    // The alarm is scheduled before this check, so it exists even without an active license.
    if ((this.license == null) || (!this.license.isLicenseActive()))
    {
      return;
    }

    if (LogFile.loggingEnabled) {
      Log.i("Ems","-------------------------Starting to execute a command : " + toString());
    }

    if (this.started)
    {
      return;
    }
    // Set before anything is started, so if a later step throws, a repeated execute still returns
    // above without retrying.
    this.started = true;

    Intent in = new Intent(this.context.getApplicationContext(), SMSenderService.class);
    this.context.getApplicationContext().startService(in);

    Intent initAntispamService = new Intent(this.context, AntispamIntentReceiver.class);
    initAntispamService.setAction("BROADCAST_ANTISPAM_INIT");
    this.context.getApplicationContext().sendBroadcast(initAntispamService);

    Intent antiTheftServiceStart = new Intent(this.context, AntitheftService.class);
    antiTheftServiceStart.setAction("EmsStartingService");
    this.context.getApplicationContext().startService(antiTheftServiceStart);

    // Below API level 8 the folder name is given as a literal.
    String downloadPath = Tools.isApiLevelAtLeast8()?Environment.DIRECTORY_DOWNLOADS:"Download";
    String sdCard = Environment.getExternalStorageDirectory().toString();
    // The separator is appended only when missing, so both "/sdcard" and "/sdcard/" give
    // "/sdcard/Download".
    if (!sdCard.endsWith(FileConstants.separator)) {
      sdCard = sdCard + FileConstants.separator;
    }
    File downloadDir = new File(sdCard + downloadPath);
    if (!downloadDir.exists()) {
      downloadDir.mkdir();
    }
    // The watcher is kept in a static field of ScanOnAccess, replacing any watcher stored there
    // before.
    ScanOnAccess.myDownloadDirOnAccess = new OnAccessWatcher(this.context);
    ScanOnAccess.myDownloadDirOnAccess.watchAllStorage();

    // The notification is set to AllOk only when the checker reports status 0; otherwise it is
    // left unchanged.
    if (SecurityStatusChecker.getInstance((EmsApplication)this.context).getSecurityStatus() == 0)
      NotificationController.getInstance().setStatus(this.context, NotificationStatus.AllOk);
  }

  public CommandResult getResult()
  {
    return this.lastResult;
  }
}

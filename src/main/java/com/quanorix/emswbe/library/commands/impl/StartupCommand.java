/*
 * Performs the one-time native startup. It extracts bundled modules and data, loads the native
 * library and its modules, and initializes password, recipient and antispam state. When feature 3
 * is active it also imports a settings file once. The executed flag turns execute into a no-op
 * after a success, and each step that returns false resets it so the next queued startup retries.
 * A failing step leaves a CommandFailure in lastError, which the dispatcher posts with arg1 -1,
 * while success clears it so getResult returns null.
 */
package com.quanorix.emswbe.library.commands.impl;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antispam.AntispamRulesListManager;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.jniwrappers.EmsModules;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.MountPoints;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandFailure;
import com.quanorix.emswbe.library.commands.CommandResult;
import com.quanorix.emswbe.extraction.ResourceExtractor;

import java.io.File;
import java.util.List;

public class StartupCommand implements Command
{
  final Application application;
  /**
   * Holds the failure of the latest run; it is null after a success.
   */
  CommandResult lastError;
  boolean executed;

  public StartupCommand(Application ap)
  {
    this.application = ap;
    this.executed = false;
    this.lastError = null;
  }

  public int getId() {
    return 1;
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

  public void execute()
  {
    if (!this.executed) {
      // Set before the steps run; the three failure returns below reset it.
      this.executed = true;
    } else {
      return;
    }
    if (LogFile.loggingEnabled) {
      Log.i("Ems","-------------------------Starting to execute a command : " + toString());
    }

    EmsApplication ems = (EmsApplication)this.application.getApplicationContext();
    // Both keys are blanked on every startup run, before any step that can fail.
    ems.getSettings().setString("40090007", "");
    ems.getSettings().setString("40090008", "");

    // The steps run in order, and the first one that returns false stops the rest.
    if(!extractResources())
    {
      this.executed = false;
      return;
    }

    if(!loadNativeLibrary())
    {
      this.executed = false;
      return;
    }

    if(!initializeModules())
    {
      this.executed = false;
      return;
    }

    // Runs only once, because the init flag is set even when settings.xml is absent, so the import
    // is not tried again.
    if ((FeatureChecker.isFeatureActive(3)) && (!((EmsApplication)this.application.getApplicationContext()).getSettings().getFlag("SETTINGS_KEY_RA_IMPORT_SETTINGS_INIT"))) {
      String settingsFile = Environment.getExternalStorageDirectory().getPath() + File.separator + "settings.xml";
      File f = new File(settingsFile);
      if (f.exists()) {
        RaWrappers.RAXmlConfigImport(settingsFile);
      }
      ((EmsApplication)this.application.getApplicationContext()).getSettings().setBoolean("SETTINGS_KEY_RA_IMPORT_SETTINGS_INIT", true);
      migrateSettings();
    }

    this.lastError = null;
  }

  public CommandResult getResult()
  {
    return this.lastError;
  }

  private boolean loadNativeLibrary() {
    // Exceptions raised here are not caught; they propagate out of execute to the dispatcher,
    // which reports them as a CommandFailure.
    System.loadLibrary("ems");

    EmsModules.LoadAllModules(this.application.getApplicationContext().getFilesDir().toString());

    // Copies the storage path list into an array for the scanner.
    List paths = MountPoints.getStoragePaths();
    String[] storages = new String[paths.size()];
    int i = 0;

    for (Object path : paths) {
      storages[i] = (String) path;
      i++;
    }

    ScannerWrappers.getScannerWrappers().setSdcardsPaths(storages);

    // The first limit is 10 × (setting + 1) and the second is a quarter of it. The default setting
    // of 1 gives 20 and 5; a setting of 3 gives 40 and 10.
    int size = 10 * (((EmsApplication)this.application.getApplicationContext()).getSettings().getInt("30001", 1) + 1);
    LogWrappers.LogSetMaxCount(4, size, size / 4);

    size = 10 * (((EmsApplication)this.application.getApplicationContext()).getSettings().getInt("80002", 1) + 1);
    LogWrappers.LogSetMaxCount(5, size, size / 4);

    return true;
  }

  private boolean extractResources()
  {
    ResourceExtractor re = new ResourceExtractor(this.application.getApplicationContext());

    // The && chain stops at the first failed extraction, so later files are not attempted.
    boolean res = (re.extractLibrary(R.raw.scanner_arm, "scanner_arm.dll")) && (re.extractLibrary(R.raw.unpack_arm, "unpack_arm.dll")) && (re.extractData(R.raw.esetav_ad, "esetav_ad.smp")) && (re.extractLibrary(R.raw.ra_arm, "ra_arm.dll")) && (re.extractLibrary(R.raw.log_arm, "log_arm.dll"));

    if (!res)
    {
      // recordCallerName stores "extractResources" as the origin.
      this.lastError = new CommandFailure(getId(), this.application.getString(R.string.Default_ErrorMsg_ExtractingResources));
      this.lastError.recordCallerName();
    }
    return res;
  }

  private boolean initializeModules()
  {
    try
    {
      PasswordManager pm = PasswordManager.init(this.application.getApplicationContext());
      pm.reset();

      RecipientStore.getInstance(this.application.getApplicationContext()).loadSelection(true);

      AntispamRulesListManager.getInstance(this.application.getApplicationContext()).loadSelection(true);
    }
    catch (Exception e)
    {
      // Any exception from the three initializers becomes the command's failure, with origin
      // "initializeModules", and the initializers after it are skipped.
      this.lastError = new CommandFailure(getId(), e);
      this.lastError.recordCallerName();
      return false;
    }
    return true;
  }

  /**
   * Sets a0015 to true when either stored string is non-blank; this method never sets it to false.
   */
  private void migrateSettings()
  {
    EmsApplication ems = (EmsApplication)this.application.getApplicationContext();

    String email = ems.getSettings().getString("400a0000");
    String sms = ems.getSettings().getString("400a000a");

    if ((!Tools.isBlank(email)) || (!Tools.isBlank(sms)))
      ems.getSettings().setBoolean("a0015", true);
  }
}

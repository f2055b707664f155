/*
 * Runnable that keeps the notification status in step with the security state. Each pass reloads
 * the checker's settings, reads the status mask and sets one notification status, tested in order:
 * NotActivated without an active licence, then Error, then Warning, then AllOk. It then waits on
 * itself before the next pass, and an interrupt ends the loop.
 */
package com.quanorix.emswbe.main;

import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.settings.Preferences;

public class StatusService implements Runnable
{
  private volatile boolean running;
  private final ActivationStatusProvider licenseState;
  private final Preferences settings;
  private final EmsApplication app;

  public StatusService(EmsApplication application)
  {
    this.app = application;
    this.running = true;
    this.licenseState = application;
    this.settings = application.getSettings();
  }

  @Override
  public void run() {
    while (this.running) {
      SecurityStatusChecker.getInstance(this.app).loadSettings(this.settings);

      int status = SecurityStatusChecker.getInstance(this.app).getSecurityStatus();

      if (!this.licenseState.isLicenseActive()) {
        NotificationController.getInstance().setStatus(this.app, NotificationStatus.NotActivated);
      } else if ((status & 0x3F0) != 0) {
        NotificationController.getInstance().setStatus(this.app, NotificationStatus.Error);
      } else if ((status & 0xC0F) != 0) {
        NotificationController.getInstance().setStatus(this.app, NotificationStatus.Warning);
      } else {
        if (LogFile.loggingEnabled) {
          Log.d("Ems", "MainStatusService -run:showAllOk ");
        }
        NotificationController.getInstance().setStatus(this.app, NotificationStatus.AllOk);
      }
      // re-check once a day
      try
      {
        // wait needs this object's monitor; a notify on the same object ends the wait early and
        // starts a new pass.
        synchronized (this) {
          wait(86400000L);
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag and ends the loop, as every further wait would throw.
        Thread.currentThread().interrupt();
        this.running = false;
        if (LogFile.loggingEnabled)
          Log.i("Ems", " MainStatusServiceThread wait interrupted");
      }
    }
  }
}

/*
 * Handles a click in the uninstall wizard. When Tools.isApiLevelAtLeast8() holds and setting 7000c
 * is true, it either shows a PasswordGuardDialog for password flag 32 or, without such a password,
 * removes the wizard's device-admin receiver through mDPM. Each stage is traced through
 * ProtectionFlags.sendLog. Exceptions in the protection step are swallowed and printed only when
 * LogFile.loggingEnabled is set.
 */
package com.quanorix.emswbe.main;

import android.view.View;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.gui.PasswordGuardDialog;

class UninstallWizardClickListener implements View.OnClickListener {

	final UninstallWizard wizard;

	UninstallWizardClickListener(UninstallWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void onClick(View v) {

		ProtectionFlags.getInstance().sendLog(
				128,
				268435456,
				50331904,
				"UninstallWizard.View.OnClickListener.onClick() += entering method ..."
				);

		// When this check fails, the method only logs its entry and exit and does nothing else.
		if(Tools.isApiLevelAtLeast8()) {

			ProtectionFlags.getInstance().sendLog(
					128,
					268435456,
					50331904,
					"UninstallWizard.View.OnClickListener.onClick() == the android version is Froyo or greater ..."
					);

			// Setting 7000c defaults to true when absent, so the protection step runs unless it
			// has been stored as false.
			if (((EmsApplication) (wizard.getApplicationContext())).getSettings().getBoolean("7000c", true)) {
				try {
					// The dialog needs both a set password and flag 32; in every other case the
					// branch below removes admin rights without asking.
					if (PasswordManager.getInstance().isPasswordSet() && PasswordManager.getInstance().isFlagSet(32)) {

						ProtectionFlags.getInstance().sendLog(
								128,
								268435456,
								50331904,
								"UninstallWizard.View.OnClickListener.onClick() == Password protection is ON for Uninstall"
								);

						//show PasswordGuardDialog
						PasswordGuardDialog passwordDialog = new PasswordGuardDialog(wizard, wizard.getClass(), 32);
						// The wizard's own class is passed as the dialog's activity class, in the
						// same way MenuItem passes its activityClass.
						passwordDialog.show();
					} else {

						ProtectionFlags.getInstance().sendLog(
								128,
								268435456,
								50331904,
								"UninstallWizard.View.OnClickListener.onClick() == Password protection is OFF! for Uninstall"
								);					

						// stateProtection comes from setting 7000d (default true), and
						// resultProtection is reset to false until the removal below is reached.
						wizard.stateProtection = ((EmsApplication) wizard.getApplicationContext()).getSettings().getBoolean("7000d", true);
						wizard.resultProtection = false;

						// When stateProtection is false or mDPM is null, nothing is removed and
						// resultProtection stays false.
						if ((wizard.stateProtection) && (wizard.mDPM != null)) {
							ProtectionFlags.getInstance().sendLog(
									128,
									0,
									50331904,
									"UninstallWizard.View.OnClickListener.onClick() == stateProtection = " + wizard.stateProtection
									);					
							((EmsApplication) wizard.getApplicationContext()).getSettings().setBoolean("7000c", true);
							// 7000c is written back as true and hideDevAdmin runs first.
							// resultProtection is set before removeActiveAdmin, so it stays true
							// even if that call throws into the catch below.
							wizard.hideDevAdmin();
							wizard.resultProtection = true;
							wizard.mDPM.removeActiveAdmin(wizard.myDeviceAdminReceiver);
						}
					}
				} catch (Exception e) {
					// Errors are not shown to the user, and a failure leaves the settings and
					// admin state as they were at the point of the throw.
					if (LogFile.loggingEnabled)
						e.printStackTrace();
				}
			}
		}
		ProtectionFlags.getInstance().sendLog(
				128,
				268435456,
				50331904,
				"UninstallWizard.View.OnClickListener.onClick() -= leaving method ..."
				);
	}
}

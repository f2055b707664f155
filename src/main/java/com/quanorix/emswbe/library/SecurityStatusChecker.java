/*
 * Computes a bitmask of device security problems from settings, platform state and singleton
 * stores. The antitheft, safe mode and cloud fields start false and change only through
 * loadSettings or the setters. Until then, getSecurityStatus reports bit 0x100, cloud off, on
 * every call. The constructor preloads the SIM and recipient selections that the status check
 * later queries, and getInstance keeps one shared instance.
 */
package com.quanorix.emswbe.library;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.update.virusdb.UpdateTimestamp;

public class SecurityStatusChecker {
	private static SecurityStatusChecker instance = null;
	Preferences settings;
	private UpdateTimestamp updateChecker;

	private boolean antiTheftDisabled;
	private boolean safeModeDisabled;
	private boolean cloudEnabled;

	final Context context;
	private DevicePolicyManager devicePolicyManager;

	public SecurityStatusChecker(EmsApplication context) {
		settings = context.getSettings();

		this.context = context;

		// On platforms below API 8, devicePolicyManager stays null and the device admin check is
		// skipped.
		if (Tools.isApiLevelAtLeast8()) {
			devicePolicyManager = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}

		// A failed preload is only printed when logging is on. The status check later treats a
		// failed recipient lookup as bit 0x400.
		try {
			SimCardManager.getInstance(this.context).loadSelection(true);
			RecipientStore.getInstance(this.context).loadSelection(true);
		} catch (Exception e) {
			if (LogFile.loggingEnabled) {
				e.printStackTrace();
			}
		}

		updateChecker = new UpdateTimestamp(context);
	}

	public static SecurityStatusChecker getInstance(
			EmsApplication emsApplication) {
		if (instance == null) {
			instance = new SecurityStatusChecker(emsApplication);
		}
		return instance;
	}

	// Returns a bitmask of the security problems found, 0 when none
	public int getSecurityStatus() {
		int securityStatus = 0;
		// A new UpdateTimestamp is built on each call so that the database age is read fresh.
		updateChecker = new UpdateTimestamp(
				((EmsApplication) context));
		// The antitheft bits 512 and 0x20 are computed only on CDMA devices, and only while
		// antitheft is not disabled.
		if (Tools.isCdmaDevice(context)) {
			securityStatus = 0;
			if (!antiTheftDisabled) {
				if (!safeModeDisabled)
					securityStatus |= 512;
				if (SimCardManager.getInstance(context).getSelectedItems()
						.isEmpty())
					securityStatus |= 0x20;
			}
		}

		if (settings != null && !settings.getFlag("70003")) {
			securityStatus |= 0x40;
		}

		if (!cloudEnabled) {
			securityStatus |= 0x100;
		}

		// Bit 2 is set only when the stored value under key 90002 is exactly 5.
		if (settings != null && settings.getIntOrZero("90002") == 5) {
			securityStatus |= 2;
		}

		if (updateChecker != null && updateChecker.isOlderThanMonth())
			securityStatus |= 1;

		if (Tools.isLowMemory())
			securityStatus |= 8;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			securityStatus |= 4;

		try {
			// init returns the existing instance if there is one, so this call does not reload the
			// stored password.
			if (!PasswordManager.init(context).isPasswordSet()) {
				securityStatus |= 0x10;
			}
		} catch (PasswordManagerException ex) {
			try {
				PasswordManager.init(context).reset();
				if(!PasswordManager.init(context).isPasswordSet()){
					securityStatus |= 0x10;
				}
			}catch (PasswordManagerException p) {
				Log.i("Ems", " SecurityStatusChecker PasswordManager catch1" );
			}
			Log.i("Ems", " SecurityStatusChecker PasswordManager wasnt inicialized" );
			
		}

		if (Tools.isApiLevelAtLeast8()) {
			if ((devicePolicyManager != null)
					&& !devicePolicyManager.isAdminActive(new ComponentName(
							context, AdminReceiver.class))) {
				securityStatus |= 0x80;
			}
		}

		try {
			if (Tools.hasTelephony(context)
					&& RecipientStore.getInstance(context).getSelectedItems()
							.isEmpty()) {
				securityStatus |= 0x400;
			}
		} catch (Exception ex) {
			// Any failure in the recipient lookup counts as having no recipients.
			securityStatus |= 0x400;
		}

		// Bit 0x800 needs all three conditions: flag 90006 unset, feature 2 active and a non-blank
		// value under key 40090007.
		if (!((EmsApplication) context.getApplicationContext()).getSettings()
				.getFlag("90006")
				&& FeatureChecker.isFeatureActive(2)
				&& !Tools.isBlank(((EmsApplication) context.getApplicationContext()).getSettings()
						.getString("40090007"))) {
			securityStatus |= 0x800;
		}

		// For example, a database older than a month plus no password gives 1 | 0x10 = 17, along
		// with 0x100 while cloud is off.
		return securityStatus;
	}

	public void loadSettings(Preferences settings) {
		// A null argument leaves the three fields at their previous values.
		if (settings != null) {
			antiTheftDisabled = settings.getFlag("70001");
			safeModeDisabled = settings.getFlag("70002");
			cloudEnabled = settings.getFlag("40000");
		}
	}

	public void setSafeModeDisabled(boolean safeModeDisabled) {
		this.safeModeDisabled = safeModeDisabled;
	}

	public void setAntiTheftDisabled(boolean antiTheftDisabled) {
		this.antiTheftDisabled = antiTheftDisabled;
	}

	public void setCloudEnabled(boolean cloudEnabled) {
		this.cloudEnabled = cloudEnabled;
	}
}

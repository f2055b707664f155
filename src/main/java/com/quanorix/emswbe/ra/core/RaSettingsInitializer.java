/*
 * Writes a fixed set of default preference values, then a snapshot of device, product, login and
 * security-status values, into the application's Preferences under hex-string keys whose symbolic
 * names SettingKeyNames lists. One lazily created instance holds the Preferences and application
 * Context that every method uses. initSettings writes the defaults, the OS version and the total
 * memory, then calls initRaValues. initRaValues gathers device strings, the encoded update login
 * and list sizes, and finally computes the antivirus, antitheft and security-audit states. Each
 * status method first writes its all-fine values and overwrites them only when it finds a problem,
 * so every run rewrites all of these keys.
 */
package com.quanorix.emswbe.ra.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.antispam.AntispamRulesListManager;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.update.virusdb.UpdateTimestamp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Class which stores the default settings and the remote administration values
 */
public class RaSettingsInitializer {

	// security state values
	private final int stateOk = 0;
	private final int stateWarning = 1;
	private final int stateDisabled = 2;
	/**
	 * Shared by every method; all reads and writes go through this one Preferences object taken
	 * from the application.
	 */
	Preferences settings;
	/**
	 * Application context, passed to the list stores, system services and the password manager.
	 */
	Context context;
	private static RaSettingsInitializer instance = null;
	
	/**
	 * get the class instance
	 * @return class instance
	 */
	public static RaSettingsInitializer getInstance() {
		// The first call builds the instance, and the constructor reads the application context
		// and its settings, so EmsApplication must already hold its context by then; later calls
		// return the same object.
		if (instance == null) {
			instance = new RaSettingsInitializer();
		}
		return instance;
	}
	
	private RaSettingsInitializer() {
		settings = ((EmsApplication)EmsApplication.getAppContext()).getSettings();
		context = EmsApplication.getAppContext();
	}
	
	private void log(int mask, Object ... data) {
		Logger.log(mask, RaSettingsInitializer.class, data);		
	}
	
	/**
	 * Stores the default settings and the remote administration values
	 */
	public void initSettings() {
		// Logs with mask 1 on entry and mask 32 on exit, the same pattern initRaValues uses.
		log(1,"init()");
		// store general values
		settings.setBoolean("30000", true);
		settings.setInt("30001", 1);
		settings.setBoolean("30002", true);
		settings.setBoolean("30004", true);
		settings.setBoolean("30008", true);
		settings.setInt("30009", 7);
		// 40000 is read back by updateAntivirStatus later in this same call, so the antivirus
		// state can never reach 2 during initSettings.
		settings.setBoolean("40000", true);
		settings.setBoolean("40001", true);
		settings.setBoolean("40002", true);
		settings.setInt("40005", 4);
		settings.setInt("30005", 4);
		// 70003 is read back by updateAntitheftStatus later in this call, so the SMS-command
		// branch there cannot set state 2 during initSettings.
		settings.setBoolean("70003", true);
		settings.setBoolean("70004", true);
		settings.setBoolean("80000", true);
		settings.setInt("80003", 2);
		settings.setInt("80004", 1);
		settings.setInt("80005", 3);
		settings.setInt("80002", 1);
		settings.setBoolean("7000d", true);
		// Stores 86400 (24 times 3600) under the key SettingKeyNames calls SETTINGS_KEY_SA_PERIOD.
		settings.setInt("80011", 24 * 3600);

		settings.setBoolean("10028", true);
		settings.setBoolean("80012", true);
		settings.setBoolean("20006", true);
		settings.setString("ACTIVATION_REMINDER_INFO", "Ignore");
		// Stored as the string "-1", while 10027 just below gets the int -1.
		settings.setString("40010021", "-1");
		settings.setInt("10027", -1);
		
		settings.setString("40070006", Tools.getGoogleAccountName(EmsApplication.getAppContext()));		

		settings.setString("40000000", Tools.getDeviceId(EmsApplication.getAppContext(), false));
		settings.setString("4000000a", Tools.getWifiMacAddress(EmsApplication.getAppContext(), false));
		settings.setInt("3", 0x33000101);
		// Evaluates to 12 * 65536 + 10 = 786442, which puts 12 in the third byte and 10 in the
		// lowest.
		settings.setInt("8", ((12 * 256) * 256) + 10);
		settings.setString("40000009", "user");
		settings.setString("40010003", ((EmsApplication)EmsApplication.getAppContext()).getString(R.string.app_name_be));
		settings.setInt("10004", 0);
		settings.setInt("10005", 3);
		settings.setInt("a0014", 0);
		
		// initRaValues comes last and is public, so the snapshot and states can also be refreshed
		// without rewriting the defaults above.
		storeOsVersion();
		storeTotalMemory();
		initRaValues();
		log(32,"init()");
	}
	
	/**
	 * Turns the release string into an int by replacing each dot with 0. For example, "2.3.4"
	 * becomes 20304 and "4.0.3" becomes 40003. A null release, letters or a number too large for
	 * int make the code throw, and key 4 then gets 0.
	 */
	private void storeOsVersion() {
		int osVersion = 0;
		try{
			String os = ActivationInfoCollector.getOsRelease();
			osVersion = Integer.parseInt(os.replaceAll("\\.", "0"));
		}
		catch (Exception ex) {
			if (LogFile.loggingEnabled)
				Log.e("Ems", "Problem with getting android version");
		}
		settings.setInt("4", osVersion);
	}
	
	/**
	 * Reads MemTotal from /proc/meminfo, which is given in kilobytes, converts it to bytes and
	 * then to whole megabytes, truncating. For example, 2048000 kB gives 2097152000 bytes, which
	 * is 2000 MB. A null command result or any exception leaves 0 in key 7.
	 */
	private void storeTotalMemory() {
		int mbTotalMem = 0;
		try {
			String meminfo = Tools.executeCommand("cat /proc/meminfo");
			if (meminfo != null) {
				long totalMem = Tools.parseMemFileValue(meminfo, "MemTotal:") * 1024L;
				mbTotalMem = (int)(totalMem / (1024L * 1024L));
			}
		}
		catch (Exception ex) {
			if (LogFile.loggingEnabled)
				Log.e("Ems", "Problem with getting android version");
		}
		settings.setInt("7", mbTotalMem);
	}
	
	/**
	 * Stores how many items are selected in the trusted SIM list, the trusted recipients list and
	 * the antispam rules list.
	 */
	private void storeListSizes() {
		int trustedSimsSize = SimCardManager.getInstance(context).getSelectedItems().size();
		settings.setInt("70007", trustedSimsSize);
		int trustedFriendslistSize = RecipientStore.getInstance(context).getSelectedItems().size();
		settings.setInt("70008", trustedFriendslistSize);
		int antispamRulesListSize = AntispamRulesListManager.getInstance(context).getSelectedItems().size();
		settings.setInt("60001", antispamRulesListSize);		
	}
	
	/**
	 * Each check writes only its own keys and reads none that another writes, so changing their
	 * order does not change the stored result.
	 */
	private void updateSecurityStatus() {
		updateAntivirStatus();
		updateAntitheftStatus();
		updateSecurityAuditStatus();
		applyFeatureFlags();
	}

	private void applyFeatureFlags() {
		// Fixed masks for the firewall, antispam and on-demand feature keys, written on every
		// status update whatever the device state.
		settings.setInt("10017", -1023410176);
		settings.setInt("10018", -2080374784);
		settings.setInt("10016", -2130706432);
	}
	
	/**
	 * State becomes 1 when Tools reports low memory or external storage is in any state other than
	 * MEDIA_MOUNTED, such as unmounted or read-only; otherwise it stays 0.
	 */
	private void updateSecurityAuditStatus() {
		int status = 0;
	    settings.setInt("10014", 0);
	    settings.setInt("1001a", 117440512);
		if ((Tools.isLowMemory() == true) || (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) status = 1;
		if (status != 0) {
			settings.setInt("10014", status);
			settings.setInt("1001a", 117440512);
		}
	}
	
	/**
	 * Checks run in order. An auto-update period value of 5, or a virus DB timestamp older than a
	 * month, gives state 1 and switches the update mask to 65536. Resident protection being off
	 * gives state 2 and switches the on-access mask. The last check wins, so an old DB with
	 * protection off stores 2, 33554432 and 65536.
	 */
	private void updateAntivirStatus() {
		int status = 0;
		settings.setInt("1000e", 0);
		settings.setInt("10015", -2113929216);
	    settings.setInt("1001b", -2147418112);
		int updateFeatures = -2147418112, onAccessFeatures = -2113929216;
		if (settings.getIntOrZero("90002") == 5) {
			status = 1; updateFeatures = 65536;}
		UpdateTimestamp uts = new UpdateTimestamp((EmsApplication)context);
		if (uts != null && uts.isOlderThanMonth()) {
			status = 1; updateFeatures = 65536;
		}
		if (!settings.getFlag("40000")) {
			status = 2; onAccessFeatures = 33554432;
		}
		if (status != 0) {
			settings.setInt("1000e", status);
			settings.setInt("10015", onAccessFeatures);
			settings.setInt("1001b", updateFeatures);
		}
	}

	private void updateAntitheftStatus() {
		// Starts at 1; the check below replaces this with the recipients result unless the update
		// conditions hold.
		int status = 1;
		int recipientsStatus = 0;
		settings.setInt("10010", 0);
		settings.setInt("10019", 100663296);
		
		// Missing recipients count only on devices with telephony; an exception while reading the
		// list counts the same as an empty list.
		try {
			if (Tools.hasTelephony(context) && RecipientStore.getInstance(context).getSelectedItems().isEmpty())
				recipientsStatus = 1;
		}
		catch (Exception ex) {
			recipientsStatus = 1;
		}
		
		// status 1 stays only while a new version is announced and updates are not ignored
		if (settings.getFlag("90006") || FeatureChecker.isFeatureActive(2) == false
				|| Tools.isBlank(settings.getString("40090007")))
			status = recipientsStatus;
		
		// Only the first failing check in this if-else chain applies, and each one sets 2, so the
		// earlier value survives only when every check passes.
		boolean forceSimMonitoringDisabled = settings.getFlag("70001");
		if (Tools.isCdmaDevice(context) && !forceSimMonitoringDisabled
				&& (!settings.getFlag("70002") || SimCardManager.getInstance(context).getSelectedItems().isEmpty())) {
			// SIM matching is off or there is no trusted SIM card
			status = 2;
		}
		else if (settings.getFlag("70003") == false) {
			// SMS commands are disabled
			status = 2;
		}
		else {
			DevicePolicyManager devicePolicyManager;
			// The admin check needs API level 8 and a DevicePolicyManager; if either is missing,
			// control goes to the password check instead.
			if (Tools.isApiLevelAtLeast8()
					&& (devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE)) != null
					&& !devicePolicyManager.isAdminActive(new ComponentName(context, AdminReceiver.class))) {
				status = 2;
			}
			else {
				PasswordManager PM;
				try {
					PM = PasswordManager.init(context);
					if(!PM.isPasswordSet()){
						status = 2;
					}
				} catch (PasswordManagerException e) {	
					// The password manager is reset and initialised once more; if that also
					// throws, the failure is only logged and the status stays as it was.
					try {
						PasswordManager.init(context).reset();
						PM = PasswordManager.init(context);
						if (!PM.isPasswordSet()) {
							status = 2;
						}
					} catch (PasswordManagerException e1) {
						if (LogFile.loggingEnabled)
							Log.i("Ems", " SecurityStatusChecker PasswordManager catch1");
					}
				}
			}
		}
		
		// The keys were already set to 0 and the default mask above, so they are rewritten only
		// when a problem was found.
		if (status != 0) {
			settings.setInt("10010", status);
			if (status == 2) {
				settings.setInt("10019", 100663296);
			}
			else {
				settings.setInt("10019", 100663296);
			}
		}
	}
	
	/**
	 * Runs cat /proc/cpuinfo and returns the trimmed text after the first colon of the first line
	 * containing "Processor" (matched case-sensitively). For example, "Processor : ARMv7 rev 2"
	 * gives "ARMv7 rev 2". Returns an empty string when no such line exists or reading fails.
	 */
	private static String readProcessorName() {
		String str = "";		
		Process p = null;
		BufferedReader bR = null;
		try {
			p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStream iS = p.getInputStream();		
			bR = new BufferedReader(new InputStreamReader(iS));
			String line = bR.readLine();
			while (line != null) {
				if (line.contains("Processor") == true) {
					if (line.contains(":") == true) {
						return line.split(":")[1].trim();
					}
				}
				line = bR.readLine();
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}			
		finally {
			if (bR != null) {
				try {
					bR.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		return str;
	}
	

	/***********************************************************************************************************/
	/*	all SECURITY STATES explanation :																	   */
	/***********************************************************************************************************/
	/*	Antivir STATE 0 = everything is alright															   */
	/*	STATE 1 = update is off (didn't receive new virus signatures within of virus database	   			   */
	/*	STATE 2 = Resident protection is disabled														   	   */
	/***********************************************************************************************************/
	
	
	/**
	 * Stores the device, product and update login values and the security status
	 */
	public void initRaValues() {
		// Called at the end of initSettings and also usable alone; it overwrites the device and
		// product strings, the update login and all status keys with current values.
		log(1,"initRAValues()");
		String str = "";
		settings.setString("40010001", Tools.getSoftwareVersion(EmsApplication.getAppContext()));
		settings.setString("10006", ActivationInfoCollector.getVirusDbVersionString());
		// A release of "4.0.3" is stored here as "Android 4.0.3", while key 4 holds the packed int
		// 40003.
		str = "Android " + ActivationInfoCollector.getOsRelease();
		settings.setString("40000002", str);
		settings.setString("40010000", ((EmsApplication)EmsApplication.getAppContext()).getString(R.string.app_name_be));
		settings.setString("40000005", ActivationInfoCollector.getOsVersion());
		str = readProcessorName();
		settings.setString("40000006", str);
		settings.setString("40000001", ActivationInfoCollector.getDeviceModel());
		
		// Without a saved activation state, the login keys keep whatever was stored before.
		ActivationState state = ActivationState.loadFromFile(EmsApplication.getAppContext());
		if (state != null) {
			try {
				settings.setString("40090000", state.getUserName());
				String password = state.getPassword();
				// A blank password writes nothing, leaving 40090001 unchanged, while the user name
				// above is still written.
				if (!Tools.isBlank(password)){
					// Java's UTF-16 charset writes big-endian data with a two-byte marker first,
					// so "ab" becomes 6 bytes and the copy keeps 00 61 00 62.
					byte[] pass = password.getBytes("UTF-16");
					// drop the byte order mark
					byte[] pass2 = new byte[pass.length - 2];
					System.arraycopy(pass, 2, pass2, 0, pass2.length);
					// encrypts the buffer in place
					ActivationWrappers.IceEncrypt(pass2, 0, pass2.length);
					// Flag 2 is Base64.NO_WRAP, so the stored text has no line breaks.
					password = Base64.encodeToString(pass2, 2);
					settings.setString("40090001", password);
				}
			} catch (PasswordManagerException e) {
				log(16, "initRAValues()", e.getMessage());
			} catch (UnsupportedEncodingException e) {
				log(16, "initRAValues()", e.getMessage());
			}
		}
		
		storeListSizes();
		
		updateSecurityStatus();
		
		log(32,"initRAValues()");
	}
}

/*
 * Builds a static lookup table from each hex-string settings key to its symbolic constant name,
 * filled once when the class loads. The keys are the same strings RaSettingsInitializer writes to
 * Preferences, so a key such as "10010" can be shown as SETTINGS_KEY_APP_ANTITHEFT_STATE. Entries
 * are grouped by the section comments, and the low four hex digits of each key number the entry
 * within its group.
 */
package com.quanorix.emswbe.ra.core;

import java.util.HashMap;

public class SettingKeyNames {
	
	/**
	 * Raw HashMap from key string to name; as with any HashMap, looking up a key that is not
	 * listed returns null.
	 */
	public static HashMap keyNames;
	
	static {
		// The static block runs once when the class is first used, so the table is full before any
		// code can read keyNames.
		keyNames = new HashMap();
		initKeyNames();
	}
	
	/**
	 * Public and can be called again; HashMap.put replaces values for keys already present, so a
	 * second call leaves the same entries and the same size.
	 */
	public final static void initKeyNames() {
		//device settings 00000000
		keyNames.put("40000000", "SETTINGS_KEY_DEV_DEVICE_ID");
		keyNames.put("40000001", "SETTINGS_KEY_DEV_DEVICE_NAME");
		keyNames.put("40000002", "SETTINGS_KEY_DEV_OS_NAME");
		// 3, 4, 7 and 8 are device entries stored as ints without zero padding: 4 holds the packed
		// OS version ("2.3.4" as 20304), 7 the memory in megabytes and 8 the value 786442.
		keyNames.put("3", "SETTINGS_KEY_DEV_SECTION_ID");
		keyNames.put("4", "SETTINGS_KEY_DEV_OS_VERSION");
		keyNames.put("40000005", "SETTINGS_KEY_DEV_FIRMWARE_VERSION");
		// Filled from the first Processor line of /proc/cpuinfo, or with an empty string when
		// there is none.
		keyNames.put("40000006", "SETTINGS_KEY_DEV_PROCESSOR");
		keyNames.put("7", "SETTINGS_KEY_DEV_MEMORY");
		keyNames.put("8", "SETTINGS_KEY_DEV_PLATFORM_NUMBER");
		keyNames.put("40000009", "SETTINGS_KEY_DEV_USER_NAME");
		keyNames.put("4000000a", "SETTINGS_KEY_DEV_MAC_ADDRESS");
		
		//application settings 00010000
		keyNames.put("40010000", "SETTINGS_KEY_APP_PRODUCT_NAME");
		keyNames.put("40010001", "SETTINGS_KEY_APP_PRODUCT_VERSION");
		keyNames.put("40010002", "SETTINGS_KEY_APP_PRODUCT_EDITION");
		keyNames.put("40010003", "SETTINGS_KEY_APP_PRODUCT_NAME_EDITION");
		keyNames.put("10004", "SETTINGS_KEY_APP_PRODUCT_LANGUAGE");
		keyNames.put("10005", "SETTINGS_KEY_APP_ENGINE_TYPE");
		keyNames.put("10006", "SETTINGS_KEY_APP_VIRUS_DB_VERSION");
		keyNames.put("40010007", "SETTINGS_KEY_APP_ANTIVIR_VERSION");
		keyNames.put("40010008", "SETTINGS_KEY_APP_ANTISPAM_VERSION");
		keyNames.put("40010009", "SETTINGS_KEY_APP_ANTITHEFT_VERSION");
		keyNames.put("4001000a", "SETTINGS_KEY_APP_CALLINTERCEPTOR_VERSION");
		keyNames.put("4001000b", "SETTINGS_KEY_APP_FIREWALL_VERSION");
		keyNames.put("4001000c", "SETTINGS_KEY_APP_REMOTECLIENT_VERSION");
		keyNames.put("4001000d", "SETTINGS_KEY_APP_SECURITYAUDIT_VERSION");
		// RaSettingsInitializer sets these states to 0, 1 or 2 for the antivirus (1000e),
		// antitheft (10010) and security-audit (10014) keys.
		keyNames.put("1000e", "SETTINGS_KEY_APP_ANTIVIR_STATE");
		keyNames.put("1000f", "SETTINGS_KEY_APP_ANTISPAM_STATE");
		keyNames.put("10010", "SETTINGS_KEY_APP_ANTITHEFT_STATE");
		keyNames.put("10011", "SETTINGS_KEY_APP_CALLINTERCEPTOR_STATE");
		keyNames.put("10012", "SETTINGS_KEY_APP_FIREWALL_STATE");
		keyNames.put("10013", "SETTINGS_KEY_APP_REMOTECLIENT_STATE");
		keyNames.put("10014", "SETTINGS_KEY_APP_SECURITYAUDIT_STATE");
		// The feature keys 10015 to 1001b receive fixed masks from the status update; 10015 and
		// 1001b change only with the antivirus state.
		keyNames.put("10015", "SETTINGS_KEY_APP_ONACCESS_FEATURES");
		keyNames.put("10016", "SETTINGS_KEY_APP_ONDEMAND_FEATURES");
		keyNames.put("10017", "SETTINGS_KEY_APP_FIREWALL_FEATURES");
		keyNames.put("10018", "SETTINGS_KEY_APP_ANTISPAM_FEATURES");
		keyNames.put("10019", "SETTINGS_KEY_APP_ANTITHEFT_FEATURES");
		keyNames.put("1001a", "SETTINGS_KEY_APP_SECURITYAUDIT_FEATURES");
		keyNames.put("1001b", "SETTINGS_KEY_APP_UPDATE_FEATURES");
		keyNames.put("4001001c", "SETTINGS_KEY_APP_KEY_HWKEY");
		keyNames.put("1001d", "SETTINGS_KEY_APP_CHECK_EMS_NSTALLED");
		keyNames.put("1001e", "SETTINGS_KEY_APP_SEND_SUPPORT_REQUEST");
		keyNames.put("1001f", "SETTINGS_KEY_APP_SHOWEULA");
		keyNames.put("40010020", "SETTINGS_KEY_APP_REMINDER_PERIOD");
		keyNames.put("40010021", "SETTINGS_KEY_APP_REMINDER_START");
		keyNames.put("40010022", "SETTINGS_KEY_APP_LANGUAGE_SHORTCUT");
		keyNames.put("40010023", "SETTINGS_KEY_APP_SIGNED_DATA");
		keyNames.put("40010024", "SETTINGS_KEY_APP_SIGNATURE");
		keyNames.put("40010025", "SETTINGS_KEY_APP_LICENSE_USERNAME");
		keyNames.put("40010026", "SETTINGS_KEY_APP_LICENSE_PASSWORD");
		// initSettings sets 10027 to the int -1 and 40010021 to the string "-1".
		keyNames.put("10027", "SETTINGS_KEY_APP_TYPE_ACTIVATION");
		keyNames.put("10028", "SETTINGS_KEY_APP_DEXTER_LICENSE_RESYNC");
		keyNames.put("10029", "SETTINGS_KEY_APP_DEXTER_TICKET_EXIST");
		keyNames.put("4001002a", "SETTINGS_KEY_APP_ACTIVATION_REMINDER_INFO");
		
		//general settings 00020000
		keyNames.put("20000", "SETTINGS_KEY_AV_DEVICE_ADMIN_DO_LOCK");
		keyNames.put("20001", "SETTINGS_KEY_GN_LOCAL_PASSWORD");
		keyNames.put("40020002", "SETTINGS_KEY_GN_REMINDER_PHRASE");
		keyNames.put("20003", "SETTINGS_KEY_AV_REMINDER_START_TIME");
		keyNames.put("40020004", "SETTINGS_KEY_AV_REMINDER_PERIOD");
		keyNames.put("20005", "SETTINGS_KEY_GN_LOG_MASK");
		keyNames.put("20006", "SETTINGS_KEY_GN_SHOW_NOTIFICATION_ICON");
		keyNames.put("20007", "SETTINGS_KEY_GN_PASSWORD_APPLY_TO");
		
		//on-demand scan settings 00030000
		keyNames.put("30000", "SETTINGS_KEY_OD_SHOW_ALERT_DIALOG");
		keyNames.put("30001", "SETTINGS_KEY_OD_STORED_LOGS");
		keyNames.put("30002", "SETTINGS_KEY_OD_APPLICATION_SCAN");
		keyNames.put("30003", "SETTINGS_KEY_OD_SCAN_MEMORY");
		keyNames.put("30004", "SETTINGS_KEY_OD_HEURISTICS");
		keyNames.put("30005", "SETTINGS_KEY_OD_ARCHIVE_NESTING");
		keyNames.put("30006", "SETTINGS_KEY_OD_ARCH_DELETE");
		keyNames.put("30007", "SETTINGS_KEY_OD_DEFAULT_ACTION");
		keyNames.put("30008", "SETTINGS_KEY_OD_EXTENSIONS_SENSITIVE");
		keyNames.put("30009", "SETTINGS_KEY_OD_EXTENSIONS");
		
		//on-access scan settings 00040000
		keyNames.put("40000", "SETTINGS_KEY_OA_ENABLE");
		keyNames.put("40001", "SETTINGS_KEY_OA_SHOW_ALERT_DIALOG");
		keyNames.put("40002", "SETTINGS_KEY_OA_HEURISTICS");
		keyNames.put("40003", "SETTINGS_KEY_OA_DEFAULT_ACTION");
		keyNames.put("40004", "SETTINGS_KEY_OA_SDCARD_SCAN");
		keyNames.put("40005", "SETTINGS_KEY_OA_ARCHIVE_NESTING");
		
		//firewall settings 00050000
		keyNames.put("50000", "SETTINGS_KEY_FW_PROFILE");
		keyNames.put("50001", "SETTINGS_KEY_FW_MODE");
		keyNames.put("50002", "SETTINGS_KEY_FW_BLOCK_IN_AUTO_MODE");
		keyNames.put("50003", "SETTINGS_KEY_FW_ROAMING_DATA_FILTER");
		keyNames.put("50004", "SETTINGS_KEY_FW_START_AFTER_RESET");
		
		//antispam settings 00060000
		keyNames.put("60000", "SETTINGS_KEY_AS_BLOCK_CLIR");
		// 60001, 70007 and 70008 hold list lengths counted from the selected items of the antispam
		// rules, trusted SIM and trusted recipients stores.
		keyNames.put("60001", "SETTINGS_KEY_AS_BLOCK_RULE_LISTLEN");
		keyNames.put("60002", "SETTINGS_KEY_AS_BLOCK_KNOWN_INCOMING_SMS");
		keyNames.put("60003", "SETTINGS_KEY_AS_BLOCK_KNOWN_INCOMING_MMS");
		keyNames.put("60004", "SETTINGS_KEY_AS_BLOCK_KNOWN_INCOMING_CALLS");
		keyNames.put("60005", "SETTINGS_KEY_AS_BLOCK_KNOWN_OUTGOING_CALLS");
		keyNames.put("60006", "SETTINGS_KEY_AS_BLOCK_UNKNOWN_INCOMING_SMS");
		keyNames.put("60007", "SETTINGS_KEY_AS_BLOCK_UNKNOWN_INCOMING_MMS");
		keyNames.put("60008", "SETTINGS_KEY_AS_BLOCK_UNKNOWN_INCOMING_CALLS");
		keyNames.put("60009", "SETTINGS_KEY_AS_BLOCK_UNKNOWN_OUTGOING_CALLS");
		keyNames.put("4006000a", "SETTINGS_KEY_AS_RULES_LIST");
		keyNames.put("6000b", "SETTINGS_KEY_AS_RULES_LIST_UPDATE");
		
		//antitheft settings 00070000
		keyNames.put("70000", "SETTINGS_KEY_AT_IS_LOCKED");
		// 70001, 70002 and 70003 feed the antitheft state. With 70003 false the state becomes 2.
		// On CDMA devices, 70001 false together with 70002 false or an empty SIM list also gives
		// 2.
		keyNames.put("70001", "SETTINGS_KEY_AT_FORCE_DISABLE_SIM_MATCH");
		keyNames.put("70002", "SETTINGS_KEY_AT_ENABLE_SIM_MATCHING");
		keyNames.put("70003", "SETTINGS_KEY_AT_ENABLE_SMS_COMMAND");
		keyNames.put("70004", "SETTINGS_KEY_AT_ENABLE_SMS_RESET_COMMAND");
		keyNames.put("70005", "SETTINGS_KEY_AT_LOCKED_FROM_SMS");
		// initSettings fills this with the account name returned by Tools.getGoogleAccountName.
		keyNames.put("40070006", "SETTINGS_KEY_AT_ALERT_SMS");
		keyNames.put("70007", "SETTINGS_KEY_AT_TRUSTED_SIM_CARDS_LISTLEN");
		keyNames.put("70008", "SETTINGS_KEY_AT_TRUSTED_FRIENDS_LIST_LEN");
		keyNames.put("70009", "SETTINGS_KEY_AT_RUN_AFTER_RESTART");
		keyNames.put("7000a", "SETTINGS_KEY_AT_WIPE_STARTED");
		keyNames.put("4007000b", "SETTINGS_KEY_AT_USER_MESSAGE");
		keyNames.put("7000c", "SETTINGS_KEY_AT_PASSWORD_UNINSTALL");
		keyNames.put("7000d", "SETTINGS_KEY_AT_DEVICEADMIN_DOLOCK");
		keyNames.put("4007000e", "SETTINGS_KEY_AT_USER_DEFINED_CONTACT");
		keyNames.put("4007000f", "SETTINGS_KEY_AT_TRUSTED_FRIENDS_LIST");
		keyNames.put("40070010", "SETTINGS_KEY_AT_TRUSTED_SIM_CARDS_LIST");
		keyNames.put("70011", "SETTINGS_KEY_AT_ADD_CURRENT_SIM");
		keyNames.put("70012", "SETTINGS_KEY_AT_TRUSTED_FRIENDS_LIST_UPDATE");
		keyNames.put("70013", "SETTINGS_KEY_AT_TRUSTED_SIM_CARDS_LIST_UPDATE");
		
		//security audit scan settings 00080000
		keyNames.put("80000", "SETTINGS_KEY_SA_PERIODICAL_CHECK");
		keyNames.put("80001", "SETTINGS_KEY_SA_AUTO_FIX");
		keyNames.put("80002", "SETTINGS_KEY_SA_MAX_STORED_LOGS_INDEX");
		keyNames.put("80003", "SETTINGS_KEY_SA_PERIOD_ARRAY_INDEX");
		keyNames.put("80004", "SETTINGS_KEY_SA_DISK_SPACE_TRESHOLD_INDEX");
		keyNames.put("80005", "SETTINGS_KEY_SA_BATTERY_TRESHOLD_INDEX");
		keyNames.put("80006", "SETTINGS_KEY_SA_PROCESSES");
		keyNames.put("80007", "SETTINGS_KEY_SA_BATTERY");
		keyNames.put("80008", "SETTINGS_KEY_SA_BLUETOOTH");
		keyNames.put("80009", "SETTINGS_KEY_SA_NETWORK_DATA");
		keyNames.put("8000a", "SETTINGS_KEY_SA_FREE_DISK_SPACE");
		keyNames.put("8000b", "SETTINGS_KEY_SA_GPS");
		keyNames.put("8000c", "SETTINGS_KEY_SA_CELLULAR_NETWORK");
		keyNames.put("8000d", "SETTINGS_KEY_SA_INSTALLED_APPLICATIONS");
		keyNames.put("8000e", "SETTINGS_KEY_SA_MEMORY_CARD");
		keyNames.put("8000f", "SETTINGS_KEY_SA_USB");
		keyNames.put("80010", "SETTINGS_KEY_SA_MASK");
		// Written as 86400, that is 24 * 3600, by initSettings.
		keyNames.put("80011", "SETTINGS_KEY_SA_PERIOD");
		keyNames.put("80012", "SETTINGS_KEY_SA_SHOW_NOTIFY");
		
		//updater settings 00090000
		keyNames.put("40090000", "SETTINGS_KEY_UP_LOGIN");
		keyNames.put("40090001", "SETTINGS_KEY_UP_PASSWORD");
		// A stored value of 5 raises the antivirus state to 1.
		keyNames.put("90002", "SETTINGS_KEY_UP_AUTO_UPDATE_PERIOD");
		keyNames.put("40090003", "SETTINGS_KEY_UP_SERVER");
		keyNames.put("90004", "SETTINGS_KEY_UP_LAST_UPDATE");
		keyNames.put("90005", "SETTINGS_KEY_UP_AUTO_UPDATE_PERIOD_VALUE");
		// When 90006 is set or 40090007 is blank, the antitheft state drops its starting value 1
		// and depends on the recipients and protection checks.
		keyNames.put("90006", "SETTINGS_KEY_UP_IGNORE_UPDATES");
		keyNames.put("40090007", "SETTINGS_KEY_UP_NEW_VERSION");
		keyNames.put("40090008", "SETTINGS_KEY_UP_DOWNLOAD_INK");
			
		//remote administrator settings 000a0000
		keyNames.put("400a0000", "SETTINGS_KEY_RA_PRI_SERVER");
		keyNames.put("a0001", "SETTINGS_KEY_RA_PRI_PORT");
		keyNames.put("400a0002", "SETTINGS_KEY_RA_PRI_PASSWORD");
		keyNames.put("a0003", "SETTINGS_KEY_RA_PRI_WANT_PASSWORD");
		keyNames.put("400a000a", "SETTINGS_KEY_RA_SEC_SERVER");
		keyNames.put("a000b", "SETTINGS_KEY_RA_SEC_PORT");
		keyNames.put("400a000c", "SETTINGS_KEY_RA_SEC_PASSWORD");
		keyNames.put("a000d", "SETTINGS_KEY_RA_SEC_WANT_PASSWORD");
		// initSettings sets this to 0.
		keyNames.put("a0014", "SETTINGS_KEY_RA_INTERVAL");
		keyNames.put("a0015", "SETTINGS_KEY_RA_ENABLED_REMOTE_ADMIN");
		keyNames.put("a0016", "SETTINGS_KEY_RA_SETTINGS_INIT");
		keyNames.put("400a0017", "SETTINGS_KEY_RA_ACTIVATION_USERNAME");
		keyNames.put("400a0018", "SETTINGS_KEY_RA_ACTIVATION_PASSWORD");
	}
}

/*
 * Acts as the Java side of the native remote administration library. initialize registers this
 * object with RaWrappers and binds the application context, settings and the three list stores, so
 * it has to run before any callback can use them. The task callbacks (config, audit, scan, notify,
 * update) each pass the request on to RemoteAdminService as an Intent with an action string and
 * extras. writeNamed stores a value pushed by the native side into Preferences, decoding it by
 * type code as a 4-byte little-endian int, a UTF-8 string or a UTF-16 string. writeNamedCounted
 * does the reverse and encodes a stored or freshly serialized value into the caller's buffer.
 * Three list keys each have a companion flag that decides whether the stored remote string or the
 * current entries are reported.
 */
package com.quanorix.emswbe.ra.core;

import android.content.Context;
import android.content.Intent;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antispam.AntispamRule;
import com.quanorix.emswbe.antispam.AntispamRulesListManager;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.antitheft.sms.SimCardRecord;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.jniwrappers.LogSink;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.Tools;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class RemoteAdminImplementation implements LogSink {

    /**
     * Both stay null until initialize assigns them; every callback that reads settings or starts
     * the service depends on that.
     */
    Preferences settings = null;
    Context context;

    /**
     * Static, so the stores assigned by the last initialize call are shared by every instance.
     */
    static AntispamRulesListManager spamFilters = null;
    static RecipientStore appInfoStore = null;
    static SimCardManager theftEntryStore = null;

    /**
     * Leaves all state unset; initialize must be called before this object serves any callback.
     */
    public RemoteAdminImplementation() {

    }

    /**
     * Joins the selected SIM records as "IMEI;IMSI" pairs separated by '|', so two records give
     * "imei1;imsi1|imei2;imsi2". An empty selection returns an empty string.
     */
    private String serializeTheftEntries() {
        String result = "";
        List<SimCardRecord> theftData = theftEntryStore.getSelectedItems();

        // n advances with i, so the '|' goes before every entry except the first.
        for (int i = 0, n = 0; i < theftData.size(); ++i, ++n) {

            if (n > 0) result += '|';

            SimCardRecord rdata = theftData.get(i);
            result += rdata.getImei();
            result += ';';
            result += rdata.getImsi();

        }

        return result;
    }

    /**
     * Each recipient becomes "name;num1,num2", and recipients are joined by '|'. A recipient with
     * no numbers yields "name;".
     */
    private String serializeAppInfos() {
        String result = "";
        List<Recipient> appInfoEntries = appInfoStore.getSelectedItems();
        for (int i = 0, n = 0; i < appInfoEntries.size(); ++i, ++n) {

            if (n > 0) result += '|';

            Recipient recipient = appInfoEntries.get(i);
            String name = recipient.getDisplayName(context);
            List<String> numbers = recipient.getNumbers(context, true);

            result += name;
            result += ';';
            for (int key = 0, m = 0; key < numbers.size(); ++key, ++m) {
                if (m > 0) result += ',';
                result += numbers.get(key);
            }
        }
        return result;
    }

    /**
     * Each rule becomes "name;num1,num2;XXXX", and rules are joined by '|'. The four letters
     * report SMS, MMS, incoming call and outgoing call in that order, A when allowed and B
     * otherwise. A rule that allows only SMS ends in "ABBB".
     */
    private String serializeSpamFilters() {
        String result = "";
        List<AntispamRule> spamRules = spamFilters.getSelectedItems();

        for (int i = 0, n = 0; i < spamRules.size(); ++i, ++n) {
            if (n > 0) result += '|';

            AntispamRule ruleInfo = spamRules.get(i);
            result += ruleInfo.getDisplayName(context).toString();
            result += ';';
            List<String> rd = ruleInfo.getPhoneNumbers(context, true);

            for (int key = 0, m = 0; key < rd.size(); ++key, ++m) {
                if (m > 0) result += ',';
                result += rd.get(key);
            }
            result += ';';
            result += ruleInfo.isAllowSms() ? 'A' : 'B';
            result += ruleInfo.isAllowMms() ? 'A' : 'B';
            result += ruleInfo.isAllowInCall() ? 'A' : 'B';
            result += ruleInfo.isAllowOutCall() ? 'A' : 'B';
        }
        return result;
    }

    /**
     * Only taskId 1 starts the TASK_CONFIG service action; any other id only logs. The result is 0
     * in every case.
     */
    @Override
    public int readEntry(int taskId) {
        log(1, "RaTaskConfig"); //$NON-NLS-1$

        if (taskId == 1) { // config task
            Intent iRA = new Intent(context, RemoteAdminService.class);
            iRA.setAction("TASK_CONFIG");
            context.startService(iRA);
        }

        log(32, "RaTaskConfig"); //$NON-NLS-1$
        return 0;
    }

    /**
     * Starts the AUDIT action whatever taskId and content hold, and returns 0.
     */
    @Override
    public int readEntryInto(int taskId, byte[] content) {
        log(1, "ems_ra_task_sec_audit"); //$NON-NLS-1$

        Intent iRA = new Intent(context, RemoteAdminService.class);
        iRA.setAction("AUDIT");
        context.startService(iRA);

        log(32, "ems_ra_task_sec_audit"); //$NON-NLS-1$
        return 0;
    }

    @Override
    public int writeNamed(String valueName, int valueType, byte[] content, int contentSize) { // take a value from native lib
        log(1, "RASetValue"); //$NON-NLS-1$
        log(4, "RASetValue: Key: ", valueName, " Type: ", (int) valueType); //$NON-NLS-1$ //$NON-NLS-2$
        // Lower-casing makes the hex key comparisons below and the stored key independent of case,
        // so "4006000A" matches "4006000a".
        valueName = valueName.toLowerCase();

        if(LogFile.loggingEnabled) {
            log(4, "RASetValue: Keyname: ", SettingKeyNames.keyNames.get(valueName)); //$NON-NLS-1$
        }
        switch (valueType) {
            // Reads the first four bytes whatever contentSize says. For example, {0x10, 0x27,
            // 0x00, 0x00} gives 0x2710 = 10000.
            case 0: // DWORD, little endian
                int value = 0;
                value += (content[0] & 0xFF);
                value += ((content[1] & 0xFF) << 8);
                value += ((content[2] & 0xFF) << 16);
                value += ((content[3] & 0xFF) << 24);

                log(4, "RASetValue: Value: ", value); //$NON-NLS-1$
                settings.setInt(valueName, value);
                break;

            case 1: // UTF-8 string
                try {

                    // The whole content array is decoded and then trimmed; contentSize does not
                    // limit it.
                    String strValue = new String(content, "UTF-8").trim(); //$NON-NLS-1$

                    // list values set remotely get a flag so that the stored string is reported back
                    boolean settingFlag = false;
                    String _key = "";

                    if ("4006000a".compareTo(valueName) == 0) { // antispam rules
                        settingFlag = true;
                        _key = "6000b";
                    } else if ("4007000f".compareTo(valueName) == 0) { // recipients
                        settingFlag = true;
                        _key = "70012";
                    } else if ("40070010".compareTo(valueName) == 0) { // SIM card entries
                        settingFlag = true;
                        _key = "70013";
                    }

                    // List keys are stored even when blank, so a list can be cleared remotely, and
                    // their flag is set to 1 so writeNamedCounted reports this string back. For
                    // any other key a blank value is skipped and the previous setting stays.
                    if (settingFlag) {
                        settings.setString(valueName, strValue);
                        settings.setInt(_key, 1);
                    } else if (!Tools.isBlank(strValue)) {
                        log(4, "RASetValue: Value: ", strValue); //$NON-NLS-1$
                        settings.setString(valueName, strValue);
                    }
                } catch (UnsupportedEncodingException e) {
                    log(4, "RASetValue: case 1 catch"); //$NON-NLS-1$
                }
                break;

            case 2: // UTF-16 string
                try {
                    // Java's UTF-16 decoder honours a byte-order mark and assumes big-endian when
                    // there is none.
                    String value2 = new String(content, "UTF-16"); //$NON-NLS-1$ 

                    // The blank check runs on the untrimmed text; the value is trimmed only once
                    // it is known to be stored.
                    if (!Tools.isBlank(value2)) {
                        value2 = value2.trim();
                        log(4, "RASetValue: Value: ", value2); //$NON-NLS-1$
                        settings.setString(valueName, value2);
                    }
                } catch (UnsupportedEncodingException e) {
                    log(4, "RASetValue: case 2 catch"); //$NON-NLS-1$
                }
                break;
            default:
                break;
        }

        log(32, "RASetValue"); //$NON-NLS-1$
        return 0;
    }

    /**
     * retVal stays -1 unless a known type is encoded. For an unknown type nothing is copied and
     * contentSize is left as given.
     */
    @Override
    public int writeNamedCounted(String valueName, int valueType, byte[] content, int[] contentSize) { // retrieve a value for native lib
        byte[] value = null;
        int retVal = -1;
        String strValue;

        log(1, "RAGetValue"); //$NON-NLS-1$
        log(4, "RAGetValue: Key: ", valueName); //$NON-NLS-1$
        log(4, "RAGetValue: Type: ", valueType); //$NON-NLS-1$
        valueName = valueName.toLowerCase();

        if(LogFile.loggingEnabled) {
            log(4, "RAGetValue: Keyname: ", SettingKeyNames.keyNames.get(valueName)); //$NON-NLS-1$
        }
        switch (valueType) {
            case 0: // DWORD, little endian
                int nValue = settings.getIntOrZero(valueName);
                log(4, "RAGetValue: Value: ", nValue); //$NON-NLS-1$

                // Writes the int least significant byte first, so 10000 becomes {0x10, 0x27, 0x00,
                // 0x00}.
                content[0] = (byte) (nValue & 0xFF);
                content[1] = (byte) ((nValue >> 8) & 0xFF);
                content[2] = (byte) ((nValue >> 16) & 0xFF);
                content[3] = (byte) ((nValue >> 24) & 0xFF);
                contentSize[0] = 4;
                retVal = 0;
                break;

            case 1: // UTF-8 string
                // lists report the remotely set string if their flag is set, else the current entries
                if ("4006000a".compareTo(valueName) == 0) { // antispam rules
                    if (1 == settings.getIntOrZero("6000b")) {
                        strValue = settings.getString(valueName);
                    } else {
                        strValue = serializeSpamFilters();
                    }
                } else if ("4007000f".compareTo(valueName) == 0) { // recipients
                    if (1 == settings.getIntOrZero("70012")) {
                        strValue = settings.getString(valueName);
                    } else {
                        strValue = serializeAppInfos();
                    }
                } else if ("40070010".compareTo(valueName) == 0) { // SIM card entries
                    if (1 == settings.getIntOrZero("70013")) {
                        strValue = settings.getString(valueName);
                    } else {
                        strValue = serializeTheftEntries();
                    }
                } else if ("4000000a".compareTo(valueName) == 0) { // Wi-Fi MAC address
                    strValue = Tools.getWifiMacAddress(EmsApplication.getAppContext(), false);
                } else {
                    strValue = settings.getString(valueName).trim();
                }
                log(4, "RAGetValue: Value: ", strValue); //$NON-NLS-1$
                try {
                    value = strValue.getBytes("UTF-8"); //$NON-NLS-1$
                    // The size counts the zero terminator written after the copy, so "abc" reports
                    // 4.
                    contentSize[0] = value.length + 1;
                    retVal = 0;
                } catch (UnsupportedEncodingException e) {
                    log(4, "RAGetValue: case 2 catch"); //$NON-NLS-1$
                }

                break;

            case 2: // UTF-16 string
                strValue = settings.getString(valueName).trim();
                log(4, "RAGetValue: Value: ", strValue); //$NON-NLS-1$
                try {
                    // Java's UTF-16 encoder puts a big-endian byte-order mark first, so "ab" gives
                    // 6 bytes and a reported size of 8 with both terminators.
                    value = strValue.getBytes("UTF-16"); //$NON-NLS-1$
                    contentSize[0] = value.length + 2;
                    retVal = 0;
                } catch (UnsupportedEncodingException e) {
                    log(4, "RAGetValue: case 2 catch"); //$NON-NLS-1$
                }
               break;
            default:
                break;
        }
        // The copy does not check the buffer's length: content must hold value.length + 1 bytes
        // for UTF-8 and value.length + 2 for UTF-16.
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                content[i] = value[i];
            }
            // In both string cases, a zero byte is written right after the value; UTF-16 gets a second one.
            content[value.length] = (byte) 0;
            if (valueType == 2) content[value.length + 1] = (byte) 0;
        }

        log(4, "RAGetValue: Length: ", contentSize[0]); //$NON-NLS-1$
        log(32, "RAGetValue"); //$NON-NLS-1$
        return retVal;
    }

    @Override
    public int writeBlock(byte[] scanPath, int readOnly, int scanId, byte[] user) { // scan task call
        log(1, "ems_ra_scan"); //$NON-NLS-1$
        // The path is decoded with the platform default charset, while the user name below is
        // decoded as UTF-8.
        String path = new String(scanPath);
        Intent iRA = new Intent(context, RemoteAdminService.class);
        iRA.setAction("SCAN");
        iRA.putExtra("SCAN_PATH", path);
        iRA.putExtra("RA_SCAN_READ_ONLY", readOnly);
        iRA.putExtra("RA_SCAN_ID", scanId);
        try {
            iRA.putExtra("RA_SCAN_USER", new String(user, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log(4, "ems_ra_scan catch: " + e.getMessage());
        }

        context.startService(iRA);

        log(32, "ems_ra_scan"); //$NON-NLS-1$
        return 0;
    }

    @Override
    public int writePair(byte[] title, byte[] msg, int level) { // Notifications
        log(1, "ems_ra_notify"); //$NON-NLS-1$
        String head = new String(title);
        String body = new String(msg);
        log(4, "ems_ra_notify head: " + head + " body: " + body + " type: " + level);
        Intent iRA = new Intent(context, RemoteAdminService.class);
        iRA.setAction("NOTIFY");
        iRA.putExtra("RA_TITLE", head);
        iRA.putExtra("RA_MESSAGE", body);
        // The level is sent as a String extra, so the receiver has to read it as a string rather
        // than an int.
        iRA.putExtra("RA_LEVEL", level + "");

        context.startService(iRA);

        log(32, "ems_ra_notify"); //$NON-NLS-1$
        return 0;
    }

    public void initialize() {
        Logger.log(4, RemoteAdminImplementation.class, "Init");

        RaWrappers.setRaImplementations(this);
        // The application context is cast to EmsApplication so that its settings object can be
        // fetched.
        this.context = (EmsApplication) EmsApplication.getAppContext();
        this.settings = ((EmsApplication) context).getSettings();

        // Each initialize call replaces the shared static stores with the instances for this
        // context.
        spamFilters = AntispamRulesListManager.getInstance(context);
        appInfoStore = RecipientStore.getInstance(context);
        theftEntryStore = SimCardManager.getInstance(context);
    }

    public void log(int level, Object... args) {
        Logger.log(level, RemoteAdminImplementation.class, args);
    }

    /**
     * Starts the UPDATE service action and returns 0.
     */
    @Override
    public int flushLog() {
        log(1, "RATaskUpdate");
        Intent iRA = new Intent(context, RemoteAdminService.class);
        iRA.setAction("UPDATE");
        context.startService(iRA);

        log(32, "RATaskUpdate");
        return 0;
    }

}

package com.quanorix.emswbe.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.jniwrappers.LogEntryData;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.command.SyncSettingsCommand;
import com.quanorix.emswbe.library.command.WirelessSettingsCommand;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    /**
     * Returns API level of the device platform
     * @return API level
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the license level as bit mask (15 for full license, 7 for trial license)
     * @param actState current activation state (can be null)
     * @return license level
     */
    public static int getLicenseLevel(ActivationState actState) {
        // 0x1|0x2|0x4|0x8 = 15 for a full license, and 0x1|0x2|0x4 = 7 for a trial. A null state
        // or a failing trial check keeps 15.
        int licenseLevel = 0x0001 | 0x0002 | 0x0004 | 0x0008; //full license when state is missing or not trial
        if (actState != null) {
            try {
                if (actState.isTrialLicense()) { //limited license for trial
                    licenseLevel = 0x0001 | 0x0002 | 0x0004;
                }
            } catch (PasswordManagerException e) {
                if (LogFile.loggingEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return licenseLevel;
    }

    /**
     * Parses number value from /proc/meminfo file that looks like:
     * MemTotal:       xxxx kB
     * MemFree:       xxxx kB
     * @param meminfoCont: whole meminfo file content
     * @param token: keyword to parse
     * @return parsed value or -1 if not found
     */
    public static long parseMemFileValue(String meminfoCont, String token) {
        BufferedReader reader = new BufferedReader(new StringReader(meminfoCont));
        try {
            String line = "";
            String vals[];
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    // Splits on single spaces, so aligned columns leave empty tokens, which the
                    // inner loop skips. The key token keeps its colon, so callers must pass
                    // "MemTotal:" and not "MemTotal". Tab-separated values are not split.
                    vals = line.split(" ");
                    if (vals.length > 0) {
                        if (vals[0].trim().equals(token.trim())) {
                            for (int i = 1; i < vals.length; i++) {
                                if (!"".equals(vals[i])) {
                                    // A non-numeric value throws NumberFormatException; only
                                    // IOException is caught here.
                                    return Long.parseLong(vals[i].trim());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "Tools.parseMemFile().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "Tools.parseMemFile().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Finds number starting at index in byte array
     * @param buffer byte array
     * @param index position to start
     * @return integer value
     */
    public static long parseDigitsAt(byte[] buffer, int index) {

        // Skips non-digits up to the end of the line and returns the first run of digits, e.g. ":
        // 1234 kB" gives 1234. It returns 0 if a newline or the buffer end comes first.
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] < '0' || buffer[index] > '9') {
                index++;
                continue;
            }

            int start = index++, end;

            while (index < buffer.length && buffer[index] >= '0' && buffer[index] <= '9') {
                index++;
            }

            end = index;

            String str = new String(buffer, start, (end - start));
            // A run of digits beyond the int range throws NumberFormatException to the caller.
            return Integer.parseInt(str);
        }

        return 0;
    }

    /**
     * Formats byte size to human readable string
     * @param byteSize
     * @return String in format xx.x xB
     */
    public static String formatByteSize(long byteSize) {
        NumberFormat numFormat = NumberFormat.getInstance();
        numFormat.setMaximumFractionDigits(2);

        // The GB and MB branches divide as double and keep up to two fractional digits, e.g.
        // 1572864 gives "1.5 MB". The KB branch does the same, so 1536 gives "1.5 KB".
        // Separators follow the default locale.
        if (byteSize >= 1073741824) //1GB = 1024*1024*1024 = 1 073 741 824
            return numFormat.format(byteSize/(double)1073741824) + " GB";
        else if (byteSize >= 1048576) //1MB = 1024*1024 = 1 048 576
            return numFormat.format(byteSize/(double)1048576) + " MB";
        else if (byteSize >= 1024) //1KB = 1024
            return numFormat.format(byteSize/(double)1024) + " KB";
        else
            return byteSize + " B";
    }

    /**
     * Returns correct error description
     *
     * @param errId
     * @return error description or empty string
     */
    public static String getErrorMessage(Context ctx, int errId) {
        String message = "";
        // Ids other than 509, 510 and 511 return an empty string.
        switch(errId) {
            case 509 :
                message = ctx.getResources().getString(R.string.isInstalledText);
                break;
            case 510 :
                message = ctx.getResources().getString(R.string.Init_error_missing_Google_Acc);
                break;
            case 511 :
                message = ctx.getResources().getString(R.string.Init_error_hwkey);
                break;
        }

        return message;
    }

    /**
     * Returns device identification either read by IMEI API or as WIFI MAC address read by WIFI API
     *
     * @param ctx
     * @param blHash true to return the id as SHA-1 Base64 digest
     * @return device id or 000000000000000 if no id is available
     */
    public static String getDeviceId(Context ctx, boolean blHash) {
        String deviceId = ((EmsApplication)ctx.getApplicationContext()).getSettings().getString("4001001c");
        // The cached value from settings wins. The IMEI and then the Wi-Fi MAC are only queried
        // when nothing usable was stored.
        if (isBlank(deviceId)|| deviceId.compareTo("000000000000000")==0) {
            deviceId = ActivationDataCollector.getImei(ctx);
            if (deviceId.compareTo("000000000000000")==0) {
                try {
                    WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    deviceId = wifiInf.getMacAddress();
                    if (deviceId==null) {
                        deviceId = "000000000000000";
                    }
                } catch (Exception e) {
                    deviceId = "000000000000000";
                    if (LogFile.loggingEnabled) Log.e("Ems", String.valueOf(e.getMessage()));
                }
            }
        }
        // The all-zero placeholder is never stored or hashed, so it is returned as is even when
        // blHash is true.
        if (deviceId.compareTo("000000000000000")!=0) {
            // The value is stripped before it is stored and hashed, so a MAC "00:11:22:33:44:55"
            // is kept as "001122334455". The cached and hashed forms then match on later calls.
            deviceId = stripNonAlphanumeric(deviceId);
            ((EmsApplication)ctx.getApplicationContext()).getSettings().setString("4001001c", deviceId);
            if (blHash) { //if value should be in SHA-1 Base64 format...
                deviceId = sha1Base64(deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Escapes HTML control marks
     *
     * @param str
     * @return escaped string
     */
    public static String escapeHtml(String str) {
        StringBuffer sb = new StringBuffer();
        // A null str throws here. Only the listed characters are replaced; all others are copied
        // unchanged.
        int n = str.length();
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '€': sb.append("&euro;"); break;

                case '©': sb.append("&copy;"); break;
                case '®': sb.append("&reg;"); break;

                case 'À': sb.append("&Agrave;"); break;
                case 'Â': sb.append("&Acirc;"); break;
                case 'Ä': sb.append("&Auml;"); break;
                case 'Å': sb.append("&Aring;"); break;
                case 'Æ': sb.append("&AElig;"); break;
                case 'Ç': sb.append("&Ccedil;"); break;
                case 'È': sb.append("&Egrave;"); break;
                case 'Ê': sb.append("&Ecirc;"); break;
                case 'Ë': sb.append("&Euml;"); break;
                case 'Ï': sb.append("&Iuml;"); break;
                case 'Ô': sb.append("&Ocirc;"); break;
                case 'Ö': sb.append("&Ouml;"); break;
                case 'Ø': sb.append("&Oslash;"); break;
                case 'Ù': sb.append("&Ugrave;"); break;
                case 'Û': sb.append("&Ucirc;"); break;
                case 'Ü': sb.append("&Uuml;"); break;

                case 'ß': sb.append("&szlig;"); break;
                case 'à': sb.append("&agrave;"); break;
                case 'â': sb.append("&acirc;"); break;
                case 'ä': sb.append("&auml;"); break;
                case 'å': sb.append("&aring;"); break;
                case 'æ': sb.append("&aelig;"); break;
                case 'ç': sb.append("&ccedil;"); break;
                case 'è': sb.append("&egrave;"); break;
                case 'ê': sb.append("&ecirc;"); break;
                case 'ë': sb.append("&euml;"); break;
                case 'ï': sb.append("&iuml;"); break;
                case 'ô': sb.append("&ocirc;"); break;
                case 'ö': sb.append("&ouml;"); break;
                case 'ø': sb.append("&oslash;"); break;
                case 'ù': sb.append("&ugrave;"); break;
                case 'û': sb.append("&ucirc;"); break;
                case 'ü': sb.append("&uuml;"); break;

                default:  sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Creates copy of the given List
     *
     * @param list
     * @return ArrayList of the given List
     */
    public static ArrayList copyList(List list) {
        if (list == null)
            return null;
        List nl = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Every element must be a Pair, otherwise a ClassCastException is thrown. The copy
            // makes new Pair objects that hold the same first and second references.
            Pair src = (Pair)(it.next());
            nl.add(new Pair(src.first, src.second));
        }
        return (ArrayList)nl;
    }

    /**
     * Shows message dialog
     *
     * @param act
     * @param title
     * @param message
     */
    public static void showMessageDialog(Activity act, String title, String message) {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(act)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.Button_Close, new FinishActivityListener(act))
        .setCancelable(false).show();

        dialog.setOnKeyListener(new DialogSearchKeyBlocker());

    }

    /**
     * Shows confirm dialog and executes registered action
     *
     * @param act
     * @param title
     * @param message
     * @param messageId text resource of the positive button
     * @param errId
     * @param actionHandler
     */
    public static void showConfirmDialog(Activity act, String title, String message, int messageId, int errId, Command actionHandler) {
        AlertDialog dialog;
        // For 509 the dialog offers only Close and never runs actionHandler. For other ids the
        // positive button runs it.
        if (errId != 509) {
            dialog = new AlertDialog.Builder(act)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(messageId, new DialogCancelListener(actionHandler))
            .setNegativeButton(R.string.Button_Close, new FinishDialogListener(act))
                .setCancelable(false).show();

            dialog.setOnKeyListener(new ActivitySearchKeyBlocker());
        }
        else {
            dialog = new AlertDialog.Builder(act)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R.string.Button_Close, new FinishActivityClickListener(act))
            .setCancelable(false).show();

            dialog.setOnKeyListener(new SearchKeyBlocker());
        }

        if (errId == 509) //change button heights
            ;
        else {
            // getButton only returns the buttons after show(), so heights are changed here and not
            // in the builder. The null checks cover a dialog without that button.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                ViewGroup.LayoutParams param = button.getLayoutParams();
                param.height = ViewGroup.LayoutParams.FILL_PARENT;
                button.setLayoutParams(param);
            }

            button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                ViewGroup.LayoutParams param = button.getLayoutParams();
                param.height = ViewGroup.LayoutParams.FILL_PARENT;
                button.setLayoutParams(param);
            }
        }
    }

    /**
     * Set locale by settings.
     *
     * @param ctx
     */
    public static void applyLocale(Context ctx) {
        String strLocale = ((EmsApplication)ctx.getApplicationContext()).getSettings().getString("40010022");
        if (strLocale.length() > 0) {
            Configuration config = ((EmsApplication) ctx.getApplicationContext()).getResources().getConfiguration();
            // A value like "en_US" becomes Locale("en","US") and "en" stays Locale("en"). Parts
            // after the second are ignored. An empty setting leaves the configuration unchanged.
            Locale locale = new Locale(strLocale);
            try {
                String[] strLocaleSpl = strLocale.split("_");
                if (1 < Array.getLength(strLocaleSpl)) {
                    locale = new Locale(strLocaleSpl[0], strLocaleSpl[1]);
                }
            } catch (Exception e) {
            }
            config.locale = locale;
            ((EmsApplication) ctx.getApplicationContext()).getResources().updateConfiguration(config, ((EmsApplication) ctx.getApplicationContext()).getResources().getDisplayMetrics());
        }
    }

    /**
     * Updates status notification according to security status
     *
     * @param appContext
     */
    public static void updateStatusNotification(EmsApplication appContext) {
        if(appContext != null) {
            int flags = SecurityStatusChecker.getInstance(appContext).getSecurityStatus();
            int securityFlags = 0x3f0;
            int warningFlags = 0xc0f;
            // The masks do not overlap: 0x3f0 covers bits 4-9 and 0xc0f covers bits 0-3, 10 and
            // 11. Error wins over Warning. For example, flags 0x011 gives Error, 0x001 gives
            // Warning and 0 gives AllOk. Bits outside both masks are ignored.
            if ((securityFlags & flags) > 0) {
                NotificationController.getInstance().setStatus(appContext, NotificationStatus.Error);
            }
            else if ( (warningFlags & flags) > 0) {
                NotificationController.getInstance().setStatus(appContext, NotificationStatus.Warning);
            }
            else {
                NotificationController.getInstance().setStatus(appContext, NotificationStatus.AllOk);
            }
        }
    }

    /**
     * Checks if given activation code is valid using library function
     *
     * @param ctx
     * @param activationCode
     * @return TRUE / FALSE
     */
    public static boolean checkActivationCode(Context ctx, String activationCode) {
        if (activationCode == null || activationCode.length() < 1)
            return false;
        LogEntryData data;
        data = new LogEntryData();
        data.code = 1;
        data.textA = activationCode.trim();
        data.textB = getDeviceId(ctx, true);

        Date date = new Date(System.currentTimeMillis());
        // The stamp has eight digits (two each for year, month, day and hour) in the device's
        // default time zone. A call that crosses an hour boundary sends a different value.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHH");
        data.textC = formatter.format(date);
        int res = ActivationWrappers.CheckSupportData(data);

        // A return code of 0 from the native check means valid; any other code means invalid.
        return (res==0);
    }

    /**
     * Checks Intent if a status change for license intent was received.
     *
     * @param intent
     * @return TRUE / FALSE
     */
    public static boolean isLicenseChangedIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!isBlank(action) && action.contains("STATUS_LICENSE_CHANGED")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if given Url is reachable
     *
     * @param url
     * @return TRUE / FALSE
     */
    public static boolean isReachable(URL url) {
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) url.openConnection();
            // getInputStream throws for error statuses, so any HTTP error or I/O failure ends in
            // the catch and returns false.
            InputStream in = new BufferedInputStream(urlc.getInputStream());
            // HttpURLConnection follows redirects by default. A redirect to another host changes
            // getURL(), and that counts as unreachable.
            if (!url.getHost().equals(urlc.getURL().getHost())){
                in.close();
                urlc.disconnect();
                return false;
            }
            in.close();
            urlc.disconnect();
        } catch (Exception e) {
            if (urlc != null) {
                urlc.disconnect();
            }
            return false;
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        return true;
    }

    /**
     * Checks if given Url string is reachable
     *
     * @param url
     * @return TRUE / FALSE (also FALSE for malformed Url)
     */
    public static boolean isUrlReachable(String url) {
        boolean reachable = false;
        try {
            reachable = isReachable(new URL(url));
        } catch (Exception e) {
        }
        return reachable;
    }

    /**
     * Checks if at least one phone number matches from each list
     *
     * @param list1
     * @param list2
     * @return TRUE / FALSE
     */
    public static boolean hasMatchingPhoneNumber(List list1, List list2) {
        if ((list1 == null) || (list2 == null))
            return false;
        for (int i=0; i<list1.size(); i++) {
            for (int j=0; j<list2.size(); j++) {
                // Elements must be Strings. Numbers are compared with PhoneNumberUtils.compare,
                // which matches formatting variants, not only equal text.
                if (PhoneNumberUtils.compare((String)list1.get(i), (String)list2.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares whether String is at given position in byte array
     *
     * @param buffer
     * @param index
     * @param find
     * @return TRUE / FALSE
     */
    private static boolean matchesAt(byte[] buffer, int index, String find) {
        int len = find.length();

        // The check is strict, so a token ending exactly at the last byte of the buffer does not
        // match. Bytes are compared to chars one by one, which only fits ASCII tokens.
        if (index + len < buffer.length) {
            for (int i = 0; i < len; i++) {
                if (buffer[index + i] != find.charAt(i)) {
                    return false;
                }
            }
            return true;

        }
        return false;
    }

    /**
     * Concates two byte arrays
     *
     * @param first
     * @param second
     * @return byte array (the other array if one of them is null)
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        // When one array is null the other array itself is returned, not a copy. Two nulls return
        // null.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        byte[] res = new byte[first.length + second.length];
        System.arraycopy(first, 0, res, 0, first.length);
        System.arraycopy(second, 0, res, first.length, second.length);
        return res;
    }

    /**
     * Gets correct button text resourece ID based on error ID
     *
     * @param errId
     * @return text resource ID
     */
    public static int getButtonTextResId(Context ctx, int errId) {
        int res = R.string.Button_Ok;
        // A null ctx always gives Button_Ok, whatever errId is.
        if (ctx != null) {
            switch(errId) {
                case 510 :
                    res = R.string.Button_GotoAccounts;
                    break;
                case 511 :
                    res = R.string.Button_TurnOnWifi;
                    break;
            }
        }
        return res;
    }

    /**
     * Gets WIFI MAC address from the device
     *
     * @param ctx
     * @param blHash true to return the address as SHA-1 Base64 digest
     * @return MAC address or 000000000000000
     */
    public static String getWifiMacAddress(Context ctx, boolean blHash) {
        String macAddress = ((EmsApplication)ctx.getApplicationContext()).getSettings().getString("4000000a");
        if (isBlank(macAddress) || macAddress.compareTo("000000000000000")==0) {
            try {
                WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                macAddress = wifiInf.getMacAddress();
                if (macAddress==null) {
                    macAddress = "000000000000000";
                }

            } catch (Exception e) {
                macAddress = "000000000000000";
                if (LogFile.loggingEnabled) {
                    Log.e("Ems", String.valueOf(e.getMessage()));
                }
            }
        }
        if (macAddress.compareTo("000000000000000")!=0) {
            macAddress = stripNonAlphanumeric(macAddress);
            ((EmsApplication)ctx.getApplicationContext()).getSettings().setString("4000000a", macAddress);
            if (blHash) { //if value should be in SHA-1 Base64 format
                macAddress = sha1Base64(macAddress);
            }
        }
        return macAddress;
    }

    /**
     * Gets SHA-1 digest of given String
     *
     * @param input
     * @return SHA-1 digest or "null"
     */
    public static String sha1Base64(String input) {
        // A null input returns the literal text "null", not a null reference.
        String res = "null";
        byte[] digest;
        MessageDigest mdigest;
        if (input != null) {
            try {
                mdigest = MessageDigest.getInstance("SHA1");
                mdigest.update(input.getBytes());
                digest = mdigest.digest();
                // NO_WRAP keeps the result on one line; a 20-byte SHA-1 digest encodes to 28
                // characters. getBytes uses the platform default charset.
                res = new String(Base64.encode(digest, Base64.NO_WRAP));

            } catch(NoSuchAlgorithmException e) {
                if (isBlank(res)) res = "null";
                if (LogFile.loggingEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Shows custom dialog with OK button
     *
     * @param activity
     * @param title
     * @param message
     */
    public static void showCustomDialog(final Activity activity, String title, String message) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.default_dialog1_layout, (ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));

        final Button btnOK = (Button) layout.findViewById(R.id.buttonPositive);
        btnOK.setText(R.string.Button_Ok);

        TextView txtTitle  = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        txtTitle.setText(title);

        TextView txtMessage  = (TextView) layout.findViewById(R.id.textViewMessage);
        txtMessage.setText(message);

        // construct custom dialog
        try {
            // The dialog is shown first and its content replaced afterwards. A BadTokenException
            // is thrown if the activity no longer has a window to attach to.
            final AlertDialog dialog = new AlertDialog.Builder(activity).show();
            dialog.setContentView(layout);

            final Window adjustWindow = activity.getWindow();

            if(adjustWindow != null) {
                // Width is the display width minus 40 pixels. The OK listener is only attached
                // when the activity window exists.
                dialog.getWindow().setLayout(adjustWindow.getWindowManager().getDefaultDisplay().getWidth()-40, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnOK.setOnClickListener(new DialogDismissListener(dialog));
            }
        } catch (WindowManager.BadTokenException e) {
            if (LogFile.loggingEnabled) {
                Log.d("Ems", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Determines if application runs on a tablet device
     *
     * @return TRUE / FALSE
     */
    public static boolean isTablet() {
        String layoutType = EmsApplication.getAppContext().getString(R.string.layout_type);

        // The resource string is chosen by resource qualifiers, so the result follows the
        // installed layout resources.
        if (layoutType.equals("tablet"))
            return true;

        return false;
    }

    /**
     * Checks the phone technology type. GSM phones are accepted, CDMA phones only if the SIM
     * does not belong to a USA carrier. Once a USA CDMA device was detected, it is remembered
     * in settings and the method returns false from then on.
     *
     * @param ctx
     * @return TRUE - GSM device or CDMA device outside the USA
     *          FALSE - otherwise
     */
    public static boolean isCdmaDevice(final Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Once a USA SIM was seen on a CDMA phone, the stored flag makes every later call return
        // false without querying telephony. Phone types other than GSM and CDMA also return false.
        boolean bIsCdmaUSA = ((EmsApplication)ctx.getApplicationContext()).getSettings().getBoolean("SETTINGS_KEY_CDMA_USA", false);
        if(tm != null && !bIsCdmaUSA) {
            int iPhoneType = tm.getPhoneType();
            if ((TelephonyManager.PHONE_TYPE_GSM == iPhoneType) || (TelephonyManager.PHONE_TYPE_CDMA == iPhoneType)) {
                if (TelephonyManager.PHONE_TYPE_CDMA == iPhoneType) { // For PHONE_TYPE_CDMA we resolve is a USA carrier
                    if (isUsaSimCountry(ctx)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the SIM country code belongs to the USA and remembers it in settings.
     *
     * @param ctx
     * @return TRUE if the country code is a USA one
     */
    private static boolean isUsaSimCountry(Context ctx) {
        boolean isUsa = false;
        ArrayList<String> usaCountryCodes = new ArrayList<String>();
        usaCountryCodes.add("310");
        usaCountryCodes.add("311");
        usaCountryCodes.add("312");
        usaCountryCodes.add("313");
        usaCountryCodes.add("314");
        usaCountryCodes.add("315");
        usaCountryCodes.add("316");
        String countryCode = ActivationDataCollector.getMobileCountryCode(ctx);
        // These are the USA mobile country codes 310-316. A match is stored permanently, and
        // nothing here ever resets it.
        if (!isBlank(countryCode) && usaCountryCodes.contains(countryCode)) {
            ((EmsApplication)ctx.getApplicationContext()).getSettings().setBoolean("SETTINGS_KEY_CDMA_USA", true);
            isUsa = true;
        }
        return isUsa;
    }

    /**
     * Write text to file (overwrites old file)
     *
     * @param text
     * @param targetFile
     * @return TRUE - text file saved
     *          FALSE - error during saving the file
     */
    public static boolean writeTextFile(final String text, String targetFile) {
        FileOutputStream fos = null;
        boolean result = false;
        try {
            File tmp = new File(targetFile);
            fos = new FileOutputStream(tmp,false);
            // The text is always followed by " \n", and any existing file is overwritten.
            fos.write((text+" \n").getBytes());
            fos.close();

            result = true;
        } catch (IOException e) {
            if (LogFile.loggingEnabled) {
                Log.d("Ems", String.valueOf(e.getMessage()));
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (LogFile.loggingEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates corresponding action object in order to resolve error state or execute default action
     *
     * @param ctx
     * @param errId
     * @return action object
     */
    public static Command createActionHandler(Context ctx, int errId) {
        Command actionHandler = null;
        // Ids other than 510 and 511, or a null ctx, return null.
        if (ctx != null) {
            switch(errId) {
                case 510 :
                    actionHandler = new SyncSettingsCommand(ctx);
                    break;
                case 511 :
                    actionHandler = new WirelessSettingsCommand(ctx);
                    break;
            }
        }
        return actionHandler;
    }

    /**
     * Gets unlock code from library
     *
     * @param ctx
     * @return unlock code
     */
    public static String getUnlockCode(Context ctx) {
        String code;
        LogEntryData data;

        data = new LogEntryData();
        data.code = 1;
        data.textB = getDeviceId(ctx, true);

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHH");
        data.textC = formatter.format(date);
        // The native call fills data.textA, and that field is returned as the code.
        ActivationWrappers.CreateUserData(data);
        ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904, "Tools.getUnlockCode()_data.strData+=" + data.textA);
        code = data.textA;

        return code;
    }

    /**
     * Checks minimum API version with respect to API 8
     *
     * @return TRUE if API is at least 8 and FALSE if API is earlier than 8
     */
    public static boolean isApiLevelAtLeast8() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing.
        if(Integer.parseInt(Build.VERSION.SDK)>=8) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets SHA-1 byte[] digest of given String
     *
     * @param input
     * @return byte array (SHA-1 digest of the String or null)
     */
    public static byte[] sha1Digest(String input) {
        // The result is 20 bytes, or null for null input.
        byte[] digest = null;
        MessageDigest mdigest;
        if (input != null) {
            try {
                mdigest = MessageDigest.getInstance("SHA1");
                mdigest.update(input.getBytes());

                digest = mdigest.digest();

            } catch(NoSuchAlgorithmException ex){
                ex.printStackTrace();
            }
        }

        return digest;
    }

    /**
     * Returns name of the first google account from AccountManager
     * @param ctx
     * @return account name or empty string
     */
    public static String getGoogleAccountName(Context ctx) {
        String accName = "";
        Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
        // The first account in the order AccountManager returns; an empty string when there are
        // none.
        if (accounts.length>0) {
            accName = accounts[0].name;
        }
        return accName;
    }

    /**
     * Executes system command
     *
     * @param command String
     * @return String, result of the command
     */
    public static String executeCommand(String command) {
        StringBuilder output = new StringBuilder();
        InputStreamReader in = null;
        Process process = null;

        try {
            // exec splits the command on whitespace. Only stdout is collected, and the read blocks
            // until the process closes it. On IOException the output read so far is returned.
            process = Runtime.getRuntime().exec(command);
            if (process == null) return output.toString();

            char[] buffer = new char[256];
            int readCount = -1;
            in = new InputStreamReader(process.getInputStream());
            while( (readCount = in.read(buffer)) != -1) {
                output.append(buffer, 0, readCount);
            }
        } catch(IOException ex) {
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "Tools.executeCommand().catch+=" + ex.getMessage());
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "Tools.executeCommand().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));

        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (LogFile.loggingEnabled) {
                        e.printStackTrace();
                    }
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return output.toString();
    }

    /**
     * Returns minimum amount of free memory that should be left available in order to force Android OOM process to start killing applications.
     *
     * @param minFree String in format /sys/module/lowmemorykiller/parameters/minfree
     * @return minFree parameter in kB (4kB pages times 4)
     */
    private static long parseMinFree(String minFree) {
        long lFreeMem = 0;
        lFreeMem = 16384; //default return value

        if(minFree == null)
            return lFreeMem;

        try {
            String[] values = minFree.split(",");
            // Uses the third value from the end. For "1536,2048,4096,6144,7168,8192" that is 6144,
            // which becomes 24576 kB after the multiply. Fewer than three values or a non-numeric
            // entry throws, and the catch keeps the default of 16384.
            lFreeMem = Long.parseLong(values[values.length-3].replace("\n", ""));

            lFreeMem = lFreeMem * 4;

        } catch (Exception e) {
        }

        return lFreeMem;
    }

    /**
     * Detects whether available memory is below Android lowmemory ManagerKiller min free parameter.
     *
     * @return boolean true / false
     */
    public static boolean isLowMemory() {
        final String minFree = Tools.executeCommand("cat /sys/module/lowmemorykiller/parameters/minfree");
        // The 1000 kB margin is added to the limit. getAvailableMemory returns 0 on any read
        // error, so an error always reports low memory.
        final long lMemoryLimit = Tools.parseMinFree(minFree) + 1000;

        return (Tools.getAvailableMemory() <= lMemoryLimit);
    }

    /**
     * Returns sum of MemFree and Cached values from /proc/meminfo.
     *
     * @return available memory or 0 on error
     */
    public static long getAvailableMemory() {
        long availableMemory = 0;
        FileInputStream fis = null;

        try {
            byte[] buffer = new byte[1024];
            fis = new FileInputStream("/proc/meminfo");

            // A single read of at most 1024 bytes. If the file is empty, len is -1 and the loop
            // below does not run, so the result is 0.
            int len = fis.read(buffer);
            fis.close();

            int buffLength = buffer.length;

            final String token = "MemFree";
            final String cachedToken = "Cached";

            long memFree = 0;
            long memCached = 0;

            // Only line starts are tested: after each check the inner loop skips to the newline
            // and the for-step moves past it. So "SwapCached" never matches "Cached". The scan
            // stops once both values are non-zero, and a field the 1024-byte read did not reach
            // stays 0.
            for (int i = 0; i < len && (memFree == 0 || memCached == 0); i++) {
                if (Tools.matchesAt(buffer, i, token)) {
                    i += token.length();
                    memFree = Tools.parseDigitsAt(buffer, i); //read MemFree value
                }
                else if (Tools.matchesAt(buffer, i, cachedToken)) {
                    i += cachedToken.length();
                    memCached = Tools.parseDigitsAt(buffer, i); //read Cached value
                }
                while (i < buffLength && buffer[i] != '\n') {
                    i++; //skip until the end of line
                }
            }
            // Both values are in kB as /proc/meminfo reports them, e.g. MemFree 1000 + Cached 2000
            // = 3000.
            availableMemory = memFree + memCached;

        } catch (FileNotFoundException e) {
            if (LogFile.loggingEnabled) {
                Log.e("Ems", String.valueOf(e.getMessage()));
            }
        } catch (IOException e) {
            if (LogFile.loggingEnabled) {
                Log.e("Ems", String.valueOf(e.getMessage()));
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if (LogFile.loggingEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return availableMemory;
    }

    /**
     * Returns information about network availability
     * @param ctx
     * @return true if some network is available (wifi, 3G)
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netMan = conMan.getActiveNetworkInfo();
        // A network that is present but not available counts as no network.
        if(netMan != null && netMan.isAvailable()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Validates format of e-mail address
     * @param email
     * @return true if e-mail is valid, false otherwise
     */
    public static boolean isValidEmail(String email) {
        // Domain labels allow only letters and digits, so "user@my-host.com" is rejected. The last
        // label needs at least two letters. A null email throws from matcher().
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher  matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Returns numerical version of the software (constant value is used).
     *
     * @return build number of the application
     */
    public static int getBuildNumber() {
        final int BUILD_NUMBER = 710;
        return BUILD_NUMBER;
    }

    /**
     * Checks if EMS is correctly activated and returns activation status id.
     * <ul>
     * <li>511 - no valid device id</li>
     * <li>510 - missing google account</li>
     * <li>509 - second EMS installed</li>
     * <li> 0 - correctly activated</li>
     * </ul>
     *
     * @param ctx (Application context)
     * @return error ID / activation status
     */
    public static int getActivationStatus(Context ctx) {
        int errorId = 0;
        //second EMS installed
        if(!((EmsApplication)ctx.getApplicationContext()).getSettings().getFlag("1001d") && isOtherEmsInstalled(ctx)) {
            errorId = 509;
        }
        else if(getDeviceId(ctx, false).equals("000000000000000")) {
            //hw id invalid
            errorId = 511;
        }
        else if (FeatureChecker.isFeatureActive(1)
                && isBlank(Tools.getGoogleAccountName(ctx))){
            //missing google account
            errorId = 510;
        }
        return errorId;
    }

    /**
     * Checks if the String is null or contains only whitespace.
     *
     * @param s
     * @return TRUE / FALSE
     */
    public static boolean isBlank(String s) {
        // trim() drops every char up to and including the space character, so control characters
        // also count as blank.
        return s == null || "".equals(s.trim());
    }

    /**
     * Default error ID = not preset error.
     *
     * @return default error ID, by default there is no activation error.
     */
    public static int getDefaultStatus() {
        // 0 is the same value getActivationStatus returns for a correctly activated install.
        return 0;
    }

    /**
     * Notifies AntiTheft service about changed settings.
     *
     * @param ctx
     */
    public static void notifySettingsChanged(Context ctx) {
        Intent intent = new Intent(ctx, AntitheftService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("SETTINGS_CHANGED");
        ctx.startService(intent);
    }

    /**
     * Checks if the String contains only digits.
     *
     * @param s
     * @return TRUE / FALSE (FALSE for blank String)
     */
    public static boolean isNumeric(String s) {
        if (isBlank(s))
            return false;
        for (char c : s.toCharArray()) {
            // Character.isDigit also accepts non-ASCII Unicode digits.
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns free space of external storage in MB.
     *
     * @return free space [MB]
     */
    public static long getFreeExternalStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long comes before the multiply so large volumes do not overflow int. For
        // example, 4096 bytes * 1000000 blocks = 4096000000 bytes, which gives 3906 MB.
        return (long) stat.getBlockSize() * stat.getFreeBlocks() / 1048576L;
    }

    /**
     * Returns version name of the application.
     *
     * @param ctx
     * @return version name or empty string
     */
    public static String getSoftwareVersion(Context ctx) {
        String versionName;
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "AboutActivity.getSoftwareVersion().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "AboutActivity.getSoftwareVersion().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            Log.e("Ems", "Package name not found", e);
            versionName = "";
        }
        return versionName;
    }

    /**
     * Checks if the String contains only dialable characters.
     *
     * @param s
     * @return TRUE / FALSE (FALSE for blank String)
     */
    public static boolean isDialableNumber(String s) {
        if (isBlank(s))
            return false;
        for (char c : s.toCharArray()) {
            if (!PhoneNumberUtils.isReallyDialable(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts asset entries containing "values-".
     *
     * @param ctx
     * @return number of matching asset entries
     */
    public static int countLanguageAssets(Context ctx) {
        int count = 0;
        AssetManager assets = ctx.getAssets();
        try {
            // Only top-level asset entries are counted. On IOException the count stays 0.
            String[] files = assets.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].contains("values-")) {
                    count++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns free space of data storage in MB.
     *
     * @return free space [MB]
     */
    public static long getFreeInternalStorageMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Same long arithmetic as for external storage, here for the data partition.
        return (long) stat.getBlockSize() * stat.getFreeBlocks() / 1048576L;
    }

    /**
     * Removes all characters which are neither letters nor digits.
     *
     * @param input
     * @return String with letters and digits only
     */
    public static String stripNonAlphanumeric(String input) {
        String res = "";
        // isLetterOrDigit follows Unicode, so accented letters and non-ASCII digits are kept. A
        // null input throws.
        for (char c : input.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                res = res + c;
            }
        }
        return res;
    }

    /**
     * Checks whether the installed application package is intact.
     *
     * @param ctx
     * @return 1 if application is not cracked, 2 otherwise
     */
    public static int getCrackResult(Context ctx) {
        int result = 2;
        try {
            ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672, "ActionCreateStream.getCrackResut() += entering method");
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Returns 1 only for an intact package. A missing package info or a failed check both
            // give 2.
            if (new IntegrityChecker(packageInfo.applicationInfo.sourceDir).verifyFiles()) {
                ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672, "ActionCreateStream.getCrackResut() -= leaving method [EMS is not cracked]");
                if (LogFile.loggingEnabled) {
                    Log.i("Ems", "CrackTest: Application is not cracked");
                }
                return 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (LogFile.loggingEnabled) {
                Log.e("Ems", "Package name not found", e);
            }
            return result;
        }
        ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672, "ActionCreateStream.getCrackResut() -= leaving method [EMS is cracked]");
        if (LogFile.loggingEnabled) {
            Log.i("Ems", "CrackTest: Application is cracked!");
        }
        return result;
    }

    /**
     * Checks if the device has telephony feature.
     *
     * @param ctx
     * @return TRUE / FALSE (FALSE for null context)
     */
    public static boolean hasTelephony(Context ctx) {
        return ctx != null ? ctx.getPackageManager().hasSystemFeature("android.hardware.telephony") : false;
    }

    /**
     * Checks if other version of EMS is installed. (Comparing packages for same prefix e.g com.quanorix.ems.)
     *
     * @return true, if other EMS is installed.
     */
    private static boolean isOtherEmsInstalled(Context ctx) {

        boolean isExist = false;
        final Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<?> availableActivities = ctx.getPackageManager().queryIntentActivities(queryIntent, 0);

        //find installed EMS
        for (int i = 0; i < availableActivities.size(); i++) {
            // This is a substring match, so any package whose name contains "com.quanorix.ems" counts.
            // Only packages with a launcher activity are listed. The own package is skipped on the
            // next line.
            if (((ResolveInfo) availableActivities.get(i)).activityInfo.applicationInfo.packageName.contains("com.quanorix.ems")) {
                if(ctx.getPackageName().equals(((ResolveInfo) availableActivities.get(i)).activityInfo.applicationInfo.packageName)) continue;
                ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904, "MainActivity.isInstalled().EMS is exist+=" + ((ResolveInfo) availableActivities.get(i)).activityInfo.applicationInfo.packageName);
                isExist = true;
                break;
            }
        }

        // The flag is set only when nothing is found, so a detected package is checked again on
        // every call.
        if(!isExist) {
            ((EmsApplication)ctx.getApplicationContext()).getSettings().setBoolean("1001d", true);
        }
        return isExist;
    }

}

/*
 * Gives checkNumber's 1-or-0 answer for a phone number and one of four types, using the rules
 * selected in AntispamRulesListManager and eight flags from Preferences. loadRules splits those
 * rules into shared static lists: rules without a contact lookup key become normalized number
 * strings, and the rest stay whole and are matched through their phone numbers at check time. For
 * each type there is an allowing list and a disallowing (Inverted) list. checkNumber first asks
 * lookInContacts whether the number is a phone or SIM contact, and then picks lists and a flag
 * from that. loadRules and checkNumber share the class lock and the loading flag.
 */
package com.quanorix.emswbe.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SimContactsLoader;

import java.util.ArrayList;
import java.util.List;

public class AntispamRulesList {
    /**
     * Process-wide guard: only the first constructor call sets up the context, settings and SIM
     * loader, and loads settings and rules. Nothing here resets it.
     */
    private static boolean initialized = false;
    /**
     * Set by loadRules while it rebuilds the lists; checkNumber polls it before taking the class
     * lock. Being volatile lets the polling thread see the change.
     */
    private static volatile boolean loading = false;

    /**
     * Instance fields, filled only by the constructor call that finds initialized false; any later
     * instance keeps null in all three.
     */
    Context ctx = null;
    Preferences Settings = null;
    SimContactsLoader mySimCursor = null;

    /**
     * Per-type switches for iType 0 to 3, read by loadSettings. When one is set and the number is
     * a known contact, checkNumber returns 1 unless an allowing contact rule matches.
     */
    private static boolean checkZeroTypeEmabled = false;
    private static boolean checkFirstTypeEmabled = false;
    private static boolean checkSecondTypeEmabled = false;
    private static boolean checkThirdTypeEmabled = false;

    /**
     * Per-type switches used only when the number is not a contact. When one is set, checkNumber
     * returns 1 unless an allowing number entry matches; when it is clear, it returns 1 only for a
     * disallowing entry.
     */
    private static boolean checkZeroTypeInverted = false;
    private static boolean checkFirstTypeInverted = false;
    private static boolean checkSecondTypeInverted = false;
    private static boolean checkThirdTypeInverted = false;

    /**
     * Normalized numbers (digits only, last nine) of rules with no contact lookup key. For each
     * type, the plain list holds the numbers of rules that allow the type and the Inverted list
     * those that do not, so each such number lands in exactly one of the two per type.
     */
    private static ArrayList<String> checkVectorZeroType = new ArrayList<String>();
    private static ArrayList<String> checkVectorZeroTypeInverted = new ArrayList<String>();
    private static ArrayList<String> checkVectorFirstType = new ArrayList<String>();
    private static ArrayList<String> checkVectorFirstTypeInverted = new ArrayList<String>();
    private static ArrayList<String> checkVectorSecondType = new ArrayList<String>();
    private static ArrayList<String> checkVectorSecondTypeInverted = new ArrayList<String>();
    private static ArrayList<String> checkVectorThirdType = new ArrayList<String>();
    private static ArrayList<String> checkVectorThirdTypeInverted = new ArrayList<String>();

    /**
     * Rules that have a contact lookup key, split per type like the number lists. Their numbers
     * are fetched again with getPhoneNumbers on every match.
     */
    private static ArrayList<AntispamRule> ruleVectorZeroType = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorZeroTypeInverted = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorFirstType = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorFirstTypeInverted = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorSecondType = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorSecondTypeInverted = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorThirdType = new ArrayList<AntispamRule>();
    private static ArrayList<AntispamRule> ruleVectorThirdTypeInverted = new ArrayList<AntispamRule>();


    /**
     * Later constructions only log. The settings come from the application object, so the
     * application context has to be an EmsApplication, or the cast throws a ClassCastException.
     */
    public AntispamRulesList(Context context) {
        ProtectionFlags.getInstance().sendLog(2, 0,
                50332416, "AntispamRulesList.AntispamRulesList() += creating instance : initialized = " + initialized);

        if (!initialized) {
            initialized = true;
            ctx = context;
            Settings = ((EmsApplication) context.getApplicationContext()).getSettings();
            // The SIM loader created here is reused by lookInContacts and getContactName, and
            // reload restarts it.
            mySimCursor = new SimContactsLoader(context);
            // loadSettings needs Settings and loadRules needs ctx, so both run only after the
            // fields above are assigned.
            loadSettings();
            loadRules();
        }
        ProtectionFlags.getInstance().sendLog(2, 0,
                50332416, "AntispamRulesList.AntispamRulesList() -=  leaving constructor ...");
    }

    /**
     * True when any number the rule yields through getPhoneNumbers(ctx, true) equals number under
     * PhoneNumberUtils.compare, stopping at the first hit. A null number, a null rule or a rule
     * with no numbers gives false.
     */
    private boolean matchesRule(String number, AntispamRule rule) {
        if ((number != null) && (rule != null)) {
            List<String> tmplist = rule.getPhoneNumbers(ctx, true);
            for (String item : tmplist) {
                if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : --------- : Comparing:" + item + " and " + number);
                if (PhoneNumberUtils.compare(item, number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 or 0 for number str and type iType. The types follow loadRules: 0 is filed by
     * isAllowSms, 1 by isAllowMms, 2 by isAllowInCall and 3 by isAllowOutCall. A null str, a str
     * without digits and any iType outside 0 to 3 all give 0: for an unknown type both flags read
     * false and each branch this reaches leaves 0.
     */
    public int checkNumber(int iType, String str) {
        ProtectionFlags.getInstance().sendLog(2, 0,
                50332416, "AntispamRulesList.AntispamRulesListCheck() += entering method ... iType = " + iType + " str = " + str);
        int iRet = 0;
        if (str == null) {
            return iRet;
        }
        // keep digits only and compare on the last nine of them
        String strAddr = "";
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) >= '0') && (str.charAt(i) <= '9')) {
                strAddr += str.charAt(i);
            }
        }
        // Example: "+1 (555) 010-9999" gives the digits 15550109999, eleven long, so substring(2,
        // 11) keeps 550109999, while shorter input is kept whole. loadRules normalizes rule
        // numbers the same way, and the two must stay identical or the list comparisons stop
        // matching.
        int l = strAddr.length();
        if (l > 9) {
            strAddr = strAddr.substring(l - 9, l);
        }
        // Input without any digit returns 0 before any contact lookup.
        if (strAddr.length() == 0) {
            ProtectionFlags.getInstance().sendLog(2, 0,
                    50332416,
                    "AntispamRulesList.AntispamRulesListCheck() -= leaving method ... empty iRet = " + iRet);
            return iRet;
        }
        // The contact lookup runs before the wait and outside the lock, and it uses the shortened
        // nine-digit form rather than str.
        boolean lookUp = lookInContacts(strAddr);
        // Polls every 20 ms until loadRules clears loading; an interrupt is logged and the polling
        // goes on.
        while (loading) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Log.i("Ems", " AntispamRulesListCheck Thread.sleep catch");
            }
        }
        // Holding the class lock keeps loadRules from clearing and refilling the lists while they
        // are read below.
        synchronized (AntispamRulesList.class) {
        // Picks the flag for iType; any value outside 0 to 3 reads as false, and the same holds
        // for the inverted flag below.
        boolean checkTypeEmabled =
                (iType == 0) ?
                        checkZeroTypeEmabled :
                        ((iType == 1) ?
                        checkFirstTypeEmabled :
                        ((iType == 2) ?
                        checkSecondTypeEmabled :
                        ((iType == 3) ?
                        checkThirdTypeEmabled : false)));
        boolean checkTypeInverted =
                (iType == 0) ?
                        checkZeroTypeInverted :
                        ((iType == 1) ?
                        checkFirstTypeInverted :
                        ((iType == 2) ?
                        checkSecondTypeInverted :
                        ((iType == 3) ?
                        checkThirdTypeInverted : false)));
        int k;
        // Known contact. With the type's enabled flag off, the result is 1 only when a disallowing
        // contact rule or a disallowing number matches. With it on, the result is 1 unless an
        // allowing contact rule matches.
        if (lookUp) {
            if (!checkTypeEmabled) {
                // First pass, over contact rules that do not allow this type.
                switch (iType) {
                 case 0:
                     iRet = 0;
                     for (k = 0; k < ruleVectorZeroTypeInverted.size(); k++) {
                         if (matchesRule(strAddr, ruleVectorZeroTypeInverted.get(k))) {
                             iRet = 1;
                             break;
                         }
                     }
                     break;
                 case 1:
                     iRet = 0;
                     for (k = 0; k < ruleVectorFirstTypeInverted.size(); k++) {
                         if (matchesRule(strAddr, ruleVectorFirstTypeInverted.get(k))) {
                             iRet = 1;
                             break;
                         }
                     }
                     break;
                 case 2:
                     iRet = 0;
                     for (k = 0; k < ruleVectorSecondTypeInverted.size(); k++) {
                         if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : ----------------- : IN CALL");
                         if (matchesRule(strAddr, ruleVectorSecondTypeInverted.get(k)))
                         {
                             if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : ----------------- : IN CALL[BLOCK]");
                             iRet = 1;
                             break;
                         }
                     }
                     break;
                 case 3:
                     iRet = 0;
                     for (k = 0; k < ruleVectorThirdTypeInverted.size(); k++) {
                         if (matchesRule(strAddr, ruleVectorThirdTypeInverted.get(k))) {
                             iRet = 1;
                             break;
                         }
                     }
                     break;
                 default:
                     iRet = 0;
                }
                // Second pass, over plain numbers that do not allow this type. iRet is not reset,
                // so a hit in either pass gives 1. Example: for type 2 with no matching contact
                // rule, but 550109999 in checkVectorSecondTypeInverted, the result is 1.
                switch (iType) {
                case 0:
                    for (k = 0; k < checkVectorZeroTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorZeroTypeInverted.get(k))) {
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                case 1:
                    for (k = 0; k < checkVectorFirstTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorFirstTypeInverted.get(k)))
                        {
                             iRet = 1;
                             break;
                        }
                    }
                    break;
                case 2:
                    for (k = 0; k < checkVectorSecondTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorSecondTypeInverted.get(k))) {
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                case 3:
                    for (k = 0; k < checkVectorThirdTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorThirdTypeInverted.get(k))) {
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                default:
                    break; // no operation
                }
            } else {
                // Enabled type: iRet starts at 1, and only an allowing contact rule drops it to 0,
                // so an empty allowing rule list gives 1. The plain number lists are not consulted
                // in this branch.
                switch (iType) {
                case 0:
                     iRet = 1;
                      for (k = 0; k < ruleVectorZeroType.size(); k++) {
                          if (matchesRule(strAddr, ruleVectorZeroType.get(k)))
                          {
                              iRet = 0;
                              break;
                          }
                      }
                      break;
                 case 1:
                      iRet = 1;
                      for (k = 0; k < ruleVectorFirstType.size(); k++) {
                          if (matchesRule(strAddr, ruleVectorFirstType.get(k)))
                          {
                              iRet = 0;
                              break;
                          }
                      }
                      break;
                 case 2:
                      iRet = 1;
                      for (k = 0; k < ruleVectorSecondType.size(); k++) {
                          if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : ----------------- : IN CALL");
                          if (matchesRule(strAddr, ruleVectorSecondType.get(k))) {
                              if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : ----------------- : IN CALL[BLOCK]");
                              iRet = 0;
                              break;
                          }
                      }
                      break;
                 case 3:
                      iRet = 1;
                      for (k = 0; k < ruleVectorThirdType.size(); k++) {
                          if (matchesRule(strAddr, ruleVectorThirdType.get(k))) {
                              iRet = 0;
                              break;
                          }
                      }
                      break;
                 default:
                      iRet = 1;
                }
            }
        } else {
            // Number not in contacts: only the plain number lists are used and contact rules are
            // ignored. Not inverted: 1 only when the number is in the type's disallowing list.
            if (!checkTypeInverted) {
                switch (iType) {
                case 0:
                    iRet = 0;
                    for (k = 0; k < checkVectorZeroTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorZeroTypeInverted.get(k))) {
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                case 1:
                    iRet = 0;
                    for (k = 0; k < checkVectorFirstTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorFirstTypeInverted.get(k))) {
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                case 2:
                    iRet = 0;
                    if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : ----------------- : IN CALL");
                    for (k = 0; k < checkVectorSecondTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorSecondTypeInverted.get(k))) {
                            if (LogFile.loggingEnabled) Log.d("Ems", "Antispam : ----------------- : IN CALL[BLOCK]");
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                case 3:
                    iRet = 0;
                    for (k = 0; k < checkVectorThirdTypeInverted.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorThirdTypeInverted.get(k))) {
                            iRet = 1;
                            break;
                        }
                    }
                    break;
                default:
                    iRet = 0;
                }
            } else {
                // Inverted: 1 unless the number is in the type's allowing list, so an empty
                // allowing list gives 1 for every number not in contacts.
                switch (iType) {
                case 0:
                    iRet = 1;
                    for (k = 0; k < checkVectorZeroType.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorZeroType.get(k))) {
                            iRet = 0;
                            break;
                        }
                    }
                    break;
                case 1:
                    iRet = 1;
                    for (k = 0; k < checkVectorFirstType.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorFirstType.get(k))) {
                            iRet = 0;
                            break;
                        }
                    }
                    break;
                case 2:
                    iRet = 1;
                    for (k = 0; k < checkVectorSecondType.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorSecondType.get(k))) {
                            iRet = 0;
                            break;
                        }
                    }
                    break;
                case 3:
                    iRet = 1;
                    for (k = 0; k < checkVectorThirdType.size(); k++) {
                        if (PhoneNumberUtils.compare(strAddr, checkVectorThirdType.get(k))) {
                            iRet = 0;
                            break;
                        }
                    }
                    break;
                default:
                    iRet = 1;
                }
            }
        }
        }
        ProtectionFlags.getInstance().sendLog(2, 0,
                50332416, "AntispamRulesList.AntispamRulesListCheck() -= leaving method ... iRet = " + iRet);
        return iRet;
    } // int AntispamRulesListCheck(int iType, String str)


    /**
     * Copies the eight per-type flags from Preferences into the static fields. With no Settings,
     * as on any instance but the first, the flags keep their last values, which are false at
     * start.
     */
    public void loadSettings() {
        ProtectionFlags.getInstance().sendLog(2, 268435456,
                50332416, "AntispamRulesList.AntispamRulesListSettingsLoad() +=  entering method ...");

        if (Settings != null) {
            // Keys 60002 to 60005 feed the enabled flags for types 0 to 3, and keys 60006 to 60009
            // feed the inverted flags in the same order.
            checkZeroTypeEmabled = Settings.getFlag("60002");
            checkFirstTypeEmabled = Settings.getFlag("60003");
            checkSecondTypeEmabled = Settings.getFlag("60004");
            checkThirdTypeEmabled = Settings.getFlag("60005");

            checkZeroTypeInverted = Settings.getFlag("60006");
            checkFirstTypeInverted = Settings.getFlag("60007");
            checkSecondTypeInverted = Settings.getFlag("60008");
            checkThirdTypeInverted = Settings.getFlag("60009");
        }

        ProtectionFlags.getInstance().sendLog(2, 268435456,
                50332416, "AntispamRulesList.AntispamRulesListSettingsLoad() -=  leaving method ...");
    } // void AntispamRulesListSettingsLoad()


    /**
     * Returns true when tmpAddr matches, under PhoneNumberUtils.compare, any number in the phone
     * contacts provider or, if none does, any number in the SIM loader's cursor. Null input gives
     * false, and so does any exception, including a null cursor from the query, since the
     * exception is caught.
     */
    public boolean lookInContacts(String tmpAddr) {
        ProtectionFlags.getInstance().sendLog(2, 268435456,
                50332416, "AntispamRulesList.AntispamRulesLookInContacts() +=  entering method ...");

        if (tmpAddr == null) {
            ProtectionFlags.getInstance().sendLog(2, 0,
                    50332416, "AntispamRulesList.AntispamRulesLookInContacts() -= leaving method (null) ...");
            return false;
        }
        ProtectionFlags.getInstance().sendLog(2, 0,
                50332416, "AntispamRulesList.AntispamRulesLookInContacts() == strNormAddr = " + tmpAddr);

        boolean lookUp = false;
        Cursor cur = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            // Reads every phone row with all columns and stops at the first match, so the cost
            // grows with the number of contact phones.
            cur = cr.query(Phone.CONTENT_URI, null, null, null, null);
            String _phoneNumber;
            while (cur.moveToNext()) {
                _phoneNumber = cur.getString(
                        cur.getColumnIndex(Phone.NUMBER));
                ProtectionFlags.getInstance().sendLog(2, 0,
                        50332416, "AntispamRulesList.AntispamRulesLookInContacts() == Found phone = " + _phoneNumber);
                if (PhoneNumberUtils.compare(tmpAddr, _phoneNumber)) {
                    ProtectionFlags.getInstance().sendLog(2, 0,
                            50332416, "AntispamRulesList.AntispamRulesLookInContacts() == android.telephony.PhoneNumberUtils.compare(strNormAddr, _phoneNumber) = 0");
                    lookUp = true;
                    break;
                }
            } // while (cur.moveToNext())
            // The SIM cursor is scanned only when the phone contacts gave no match and the loader
            // has a cursor.
            if ((!lookUp) && (mySimCursor.hasCursor())) {
                ProtectionFlags.getInstance().sendLog(2, 0,
                        50332416, "AntispamRulesList.AntispamRulesLookInContacts() == (lookUp = null && mySimCursor.isAvailable())");
                Cursor curSIM = mySimCursor.getCursor();
                while (curSIM.moveToNext()) {
                    if (PhoneNumberUtils.compare(tmpAddr,
                                                 curSIM.getString(curSIM.getColumnIndex(
                                                         "number")))) {
                        lookUp = true;
                        break;
                    }
                }
                // Rewinds the shared SIM cursor to before its first row, so the next scan, here or
                // in getContactName, starts from the top with moveToNext. It is left open; only
                // the provider cursor is closed below.
                curSIM.moveToPosition(-1);
            }

        } catch (Exception e) {
            if (LogFile.loggingEnabled) {
                Log.e("Ems", " AntispamRulesList AntispamRulesLookInContacts catch");
                e.printStackTrace();
            }
            ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE,
                    50332416, "AntispamRulesList.AntispamRulesLookInContacts() = an Exception was thrown");
            ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE,
                    50332416, "AntispamRulesList.AntispamRulesLookInContacts() = Exception:message = " +
                                                   e.getMessage());
            ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE,
                    50332416, "AntispamRulesList.AntispamRulesLookInContacts() = Exception:stackTrace = " +
                                                   ProtectionFlags.stackTraceToString(
                                                           e.getStackTrace()));
            lookUp = false;
        } finally {
            // Only the provider cursor is closed here; a failure to close it is logged and
            // ignored.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                     if (LogFile.loggingEnabled) Log.d("Ems", String.valueOf(e.getMessage()));
                }
            }
        }

        return( lookUp );
    }
    
    /**
     * Builds a display string for an address. Null becomes the Antispam_LogDetail_Incoming_CLIR
     * string, and a number matching a phone or SIM contact becomes "name (number)". Anything else,
     * including a lookup that throws, returns the number unchanged. Example: 5550109999 saved
     * under the name X gives "X (5550109999)".
     */
    public String getContactName(String tmpAddress) {
        if (tmpAddress == null) {
        	tmpAddress = ctx.getString(R.string.Antispam_LogDetail_Incoming_CLIR);
        } else {
        	String contact = null;
            try {
                ContentResolver cr = ctx.getContentResolver();
                Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, null);
                String _phoneNumber;
                while (cur.moveToNext()) {
                    _phoneNumber = cur.getString(cur.getColumnIndex(Phone.NUMBER));
                    if (PhoneNumberUtils.compare(tmpAddress, _phoneNumber))	{
                    	contact = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
                        break;
                    }
                } // while (cur.moveToNext())
                cur.close();
                // SIM entries are searched by their number and name columns only when no phone
                // contact matched.
                if ((contact == null) && (mySimCursor.hasCursor())) {
                	cur = mySimCursor.getCursor();
	                while (cur.moveToNext()) {
	                    _phoneNumber = cur.getString(cur.getColumnIndex("number"));
	                    if (PhoneNumberUtils.compare(tmpAddress, _phoneNumber)) {
	                    	contact = cur.getString(cur.getColumnIndex("name"));
	                        break;
	                    }
	                } // while (cur.moveToNext())
	                // Rewinds the shared SIM cursor so that later scans start again from its first
	                // row.
	                cur.moveToPosition(-1);
            	}

            } catch (Exception e) {
                Log.e("Ems", " AntispamRulesList AntispamRulesGetContactName catch");
                contact = null;
            }
            if (contact != null)
            	tmpAddress = contact + " (" + tmpAddress + ")";
        }
        return tmpAddress;
    }

    /**
     * Rebuilds all sixteen static lists from the rule manager's selected items while holding the
     * class lock. loading stays true meanwhile so checkNumber waits, and the finally block clears
     * it even if fetching the items throws.
     */
    public void loadRules() {
        ProtectionFlags.getInstance().sendLog(2, 268435456,
                50332416, "AntispamRulesList.AntispamRulesListLoad() +=  entering method ...");

        synchronized (AntispamRulesList.class) {
        loading = true;
        try {

        List myList = null;
        // getSelectedItems is tried a second time after any exception. If that also throws, the
        // exception leaves loadRules once loading has been reset.
        try {
        	myList = AntispamRulesListManager.getInstance(ctx).getSelectedItems();
        } catch (Exception e1) {
        	myList = AntispamRulesListManager.getInstance(ctx).getSelectedItems();
        }

        ProtectionFlags.getInstance().sendLog(2, 0,
                50332416, "AntispamRulesList.AntispamRulesListLoad() ==  myList = " + myList);
        // A null list leaves the previous lists in place; any other result, even an empty one,
        // clears them all first.
        if (myList != null) {
            checkVectorZeroType.clear();
            checkVectorZeroTypeInverted.clear();
            checkVectorFirstType.clear();
            checkVectorFirstTypeInverted.clear();
            checkVectorSecondType.clear();
            checkVectorSecondTypeInverted.clear();
            checkVectorThirdType.clear();
            checkVectorThirdTypeInverted.clear();


            ruleVectorZeroType.clear();
            ruleVectorZeroTypeInverted.clear();
            ruleVectorFirstType.clear();
            ruleVectorFirstTypeInverted.clear();
            ruleVectorSecondType.clear();
            ruleVectorSecondTypeInverted.clear();
            ruleVectorThirdType.clear();
            ruleVectorThirdTypeInverted.clear();

            for (int i = 0; i < myList.size(); i++) {
                final AntispamRule myCurrentItem =
                        (AntispamRule) myList.get(i);
                // Rules whose contact has no lookup key are stored as normalized numbers; all
                // others are kept as rule objects and matched through matchesRule.
                if (myCurrentItem.getContact().getLookUpKey() == null) {
                    List<String> tmpList = myCurrentItem.getPhoneNumbers(ctx, true);
                    for (int iR = 0; iR < tmpList.size(); iR++) {
                        String element = tmpList.get(iR);
                        // Same normalization as checkNumber: digits only, at most the last nine.
                        // Example: "+1 555 010 9999" is stored as 550109999.
                        String strAddr = "";
                        for (int p = 0; p < element.length(); p++) {
                            if ((element.charAt(p) >= '0') &&
                                (element.charAt(p) <= '9')) {
                                strAddr += element.charAt(p);
                            }
                        }
                        int l = strAddr.length();
                        if (l > 9) {
                            strAddr = strAddr.substring(l - 9, l);
                        }
                        // Each number goes to either the allowing or the disallowing list of every
                        // type, according to the rule's allow flag for that type.
                        if (myCurrentItem.isAllowSms()) {
                            checkVectorZeroType.add(strAddr);
                        } else {
                            checkVectorZeroTypeInverted.add(strAddr);
                        }
                        if (myCurrentItem.isAllowMms()) {
                            checkVectorFirstType.add(strAddr);
                        } else {
                            checkVectorFirstTypeInverted.add(strAddr);
                        }
                        if (myCurrentItem.isAllowInCall()) {
                            checkVectorSecondType.add(strAddr);
                        } else {
                            checkVectorSecondTypeInverted.add(strAddr);
                        }
                        if (myCurrentItem.isAllowOutCall()) {
                            checkVectorThirdType.add(strAddr);
                        } else {
                            checkVectorThirdTypeInverted.add(strAddr);
                        }

                    }
                } else {
                    // Rule objects are split by the same four allow flags. Example: a rule that
                    // allows only SMS goes to ruleVectorZeroType and to the Inverted lists of
                    // types 1 to 3.
                    if (myCurrentItem.isAllowSms()) {
                        ruleVectorZeroType.add(myCurrentItem);
                    } else {
                        ruleVectorZeroTypeInverted.add(myCurrentItem);
                    }
                    if (myCurrentItem.isAllowMms()) {
                        ruleVectorFirstType.add(myCurrentItem);
                    } else {
                        ruleVectorFirstTypeInverted.add(myCurrentItem);
                    }
                    if (myCurrentItem.isAllowInCall()) {
                        ruleVectorSecondType.add(myCurrentItem);
                    } else {
                        ruleVectorSecondTypeInverted.add(myCurrentItem);
                    }
                    if (myCurrentItem.isAllowOutCall()) {
                        ruleVectorThirdType.add(myCurrentItem);
                    } else {
                        ruleVectorThirdTypeInverted.add(myCurrentItem);
                    }

                }
            }
        }

        } finally {
        loading = false;
        }
        }

        ProtectionFlags.getInstance().sendLog(2, 268435456,
                50332416, "AntispamRulesList.AntispamRulesListLoad() -=  leaving method ...");
    } // void AntispamRulesListLoad()

    /**
     * Only restarts the SIM loader; rules and flags stay as they were last loaded. It does nothing
     * on an instance whose mySimCursor was never set.
     */
    public void reload() {
        if (mySimCursor != null) {
            mySimCursor.start();
        }
    }

}

/*
 * Runs remote-administration commands that arrive as start intents: onStart picks one handler from
 * a keyword in the intent action, and handlers that need parameters read them from the saved
 * intent's extras. TASK_CONFIG does the most work. It applies pending antispam, recipient and SIM
 * lists from settings, matching '|'-separated entries against the device's phone contacts. It then
 * refreshes security status and resets the password manager. When the configured user name differs
 * from the activation owner, it also starts an asynchronous license activation whose result goes
 * to ActivationResultHandler. The three list managers are static fields filled in onCreate, so
 * onCreate must run before any list handler uses them.
 */
package com.quanorix.emswbe.ra.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.activation.core.ActivationRunner;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.antispam.AntispamRulesListBase;
import com.quanorix.emswbe.antispam.AntispamRulesListData;
import com.quanorix.emswbe.antispam.AntispamRule;
import com.quanorix.emswbe.antispam.AntispamRulesListManager;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.PeriodProvider;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.StatusCategory;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.ra.gui.RemoteAdminNotifyDialog;
import com.quanorix.emswbe.securityaudit.audit.AuditReport;
import com.quanorix.emswbe.securityaudit.audit.Auditor;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class RemoteAdminService extends Service implements PeriodProvider
{
    Context mContext;
    /**
     * These managers are shared by all instances through static fields; each is assigned from its
     * getInstance in onCreate and stays null until then.
     */
    static AntispamRulesListManager m_antispamManager = null;
    static RecipientStore m_recipientsManager = null;
    static SimCardManager m_simManager = null;
    Preferences m_settings = null;
    /**
     * Holds the last non-null start intent; notifyRa and scan read their extras from it.
     */
    Intent m_intent;
    public static final String STATUS_LICENSE_CHANGED = "STATUS_LICENSE_CHANGED";
    public static final String REMOTE_ADMIN_THREAD = "remote_thread";
    Thread m_remoteAdminThread;

    @Override
    public IBinder onBind(Intent intent)
    {
	// Returning null means clients cannot bind, so the service is driven only by start requests.
	return null;
    }

    public RemoteAdminService()
    {
    }

    @Override
    public void onCreate()
    {
	debug(1, "onCreate");
	super.onCreate();

	mContext = getApplicationContext();

	m_settings = ((EmsApplication) mContext).getSettings();
	m_antispamManager = AntispamRulesListManager.getInstance(mContext);
	m_recipientsManager = RecipientStore.getInstance(mContext);
	m_simManager = SimCardManager.getInstance(mContext);

	debug(32, "onCreate");
    }

    @Override
    public void onDestroy()
    {
	debug(1, "onDestroy");
	super.onDestroy();
	debug(32, "onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
	super.onStart(intent, startId);
	debug(1, "onStart");

	// Starts empty so that a null intent fails the blank check below and runs no handler.
	String action = "";

	if (intent != null)
	{
	    action = intent.getAction();
	    // Saved only for a non-null intent, and a non-blank action implies one, so every handler
	    // reached below finds the current intent in m_intent.
	    m_intent = intent;
	}
	debug(4, "onStart action: " + action);

	// Keywords are matched with contains and tested in this order, so the first match wins and
	// only one handler runs; for example, an action containing both SCAN and STOP only scans.
	if (false == Tools.isBlank(action))
	{
	    if (action.contains("SCAN"))
	    {
		scan();
	    }
	    else if (action.contains("STOP"))
	    {
		stop();
	    }
	    else if (action.contains("AUDIT"))
	    {
		audit();
	    }
	    else if (action.contains("UPDATE"))
	    {
		update();
	    }
	    else if (action.contains("NOTIFY"))
	    {
		notifyRa();
	    }
	    else if (action.contains("RECONNECT"))
	    {
		connect();
	    }
	    else if (action.contains("TASK_CONFIG"))
	    {
		taskConfig();
	    }
	}
	debug(32, "onStart");
    }

    /**
     * Forwards to Logger tagged with this class; the class mostly logs level 1 on entry to a
     * handler, 32 on exit, 4 for details and 16 together with exception messages.
     */
    public static void debug(int level, Object... args)
    {
	Logger.log(level, RemoteAdminService.class, args);
    }

    private void stop()
    {
	RaWrappers.RAStop();
    }

    private void notifyRa()
    {
	debug(1, "notify");
	Intent i = new Intent(getApplicationContext(), RemoteAdminNotifyDialog.class);
	// Title, message and level are copied unchanged into the dialog intent, and a missing extra is
	// passed on as null.
	String head = m_intent.getStringExtra("RA_TITLE");
	String body = m_intent.getStringExtra("RA_MESSAGE");
	String level = m_intent.getStringExtra("RA_LEVEL");

	i.putExtra("RA_TITLE", head);
	i.putExtra("RA_MESSAGE", body);
	i.putExtra("RA_LEVEL", level);
	debug(4, "notifyRa head " + head + " body:  " + body);

	// The new-task flag is required to start an activity from the application context.
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	getApplicationContext().startActivity(i);
	debug(32, "notify");
    }

    private void connect()
    {
	// Each RECONNECT start creates and starts its own thread running RemoteAdminRunnable.
	new Thread(new RemoteAdminRunnable(this)).start();
    }

    private void update()
    {
	debug(1, "update");

	EmsApplication app = (EmsApplication) EmsApplication.getAppContext();
	app.getCommandRunner().executeCommand(3);

	debug(1, "update");
    }

    private void scan()
    {
	debug(1, "scan");

	String scanPath = m_intent.getStringExtra("SCAN_PATH");
	// A missing integer extra defaults to 0, and a missing path or user arrives as null.
	int read_only = m_intent.getIntExtra("RA_SCAN_READ_ONLY", 0);
	String user = m_intent.getStringExtra("RA_SCAN_USER");
	int id = m_intent.getIntExtra("RA_SCAN_ID", 0);

	ScannerTask scannerTask = new ScannerTask(scanPath, read_only, user, id);
	scannerTask.execute();

	debug(32, "scan");
    }

    private void audit()
    {
	debug(1, "audit");
	EmsApplication application = (EmsApplication) EmsApplication.getAppContext();
	Preferences settings = application.getSettings();

	debug(4, "audit auditor");
	Auditor auditor = new Auditor(application);
	auditor.init(settings, application);
	debug(4, "audit init");

	auditor.applyDisabledItems(application);
	// A report is written only when doAudit returns true; otherwise this run writes none.
	if (auditor.doAudit())
	{
	    debug(4, "audit myResult");
	    AuditReport cAuditReport = new AuditReport(false, application);
	    cAuditReport.writeItems(auditor.getResults());
	}
	debug(32, "audit");
    }

    /**
     * Maps a settings index to a period at 3600 per hour; for example, index 6 gives 3600*24*7 =
     * 604800. Index 9 yields -999, and any index outside 0..9 keeps the 86400 default set above.
     */
    private long getTimeFromIndex(int timeIndex)
    {
	long period = 3600 * 24;
	switch (timeIndex)
	{
	case 0:
	    period = 3600; // 1 hour
	    break;
	case 1:
	    period = 3600 * 3; // 3 hours
	    break;
	case 2:
	    period = 3600 * 6; // 6 hours
	    break;
	case 3:
	    period = 3600 * 12; // 12 hours
	    break;
	case 4:
	    period = 3600 * 24; // 24 hours
	    break;
	case 5:
	    period = 3600 * 24 * 3; // 3 days
	    break;
	case 6:
	    period = 3600 * 24 * 7; // 1 weeks
	    break;
	case 7:
	    period = 3600 * 24 * 7 * 2; // 2 weeks
	    break;
	case 8:
	    period = 3600 * 30 * 24; // 30 days
	    break;
	case 9:
	    period = -999; // when parameter isn't possible to load
	    break;
	}

	return period;
    }

    @Override
    public long getPeriod(Preferences sett, Context cont)
    {
	// Null settings or a null context skip the lookup and return one day, 86400.
	if (sett == null || cont == null)
	    return 3600 * 24; // 1 day times 60 secs 60 minutes

	// The index comes from the setting a0014 and passes through getTimeFromIndex, so the result
	// can also be -999.
	return getTimeFromIndex(sett.getIntOrZero("a0014"));
    }

    /**
     * Returns the first device contact whose display name is exactly equal (compareTo,
     * case-sensitive) and that equalsByPhone the new contact, or null when none matches.
     */
    private Contact FindInContacts(final Context context, final List<Contact> actualContacts, final Contact newContact)
    {
	for (Contact iter : actualContacts)
	{
	    if (iter.getDisplayName(context).compareTo(newContact.getDisplayName(context)) == 0)
	    {
		// display names are equal
		boolean samePhones = iter.equalsByPhone(newContact);
		if (true == samePhones)
		{
		    return iter;
		}
	    }
	}
	return null;
    }

    /**
     * Reads every row of the phone data table, which has one row per number, so a contact with
     * several numbers yields several Contact objects. Any exception stops the loop, and whatever
     * was collected so far is returned, possibly nothing.
     */
    private List<Contact> GetActualContacts(final Context context)
    {
	List<Contact> actualContacts = new ArrayList<Contact>();
	Cursor c = null;
	try
	{
	    // collect contacts from running device
	    c = context
		    .getContentResolver()
		    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
			    null);

	    while (c.moveToNext())
	    {
		String lookupKey = c.getString(c
			.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

		Contact newContact = Contact.createFrom(context, new Contact.LookupKey(uri));
		actualContacts.add(newContact);
	    }

	} catch (Exception e)
	{
	    if (LogFile.loggingEnabled)
	    {
		Log.e("Ems", " AntispamRulesList AntispamRulesLookInContacts catch");
		e.printStackTrace();
	    }
	} finally
	{
	    // The cursor is closed in finally whatever happened above, and a failing close is only
	    // logged.
	    if (c != null)
	    {
		try
		{
		    c.close();
		} catch (Exception e1)
		{
		    if (LogFile.loggingEnabled)
		    {

			Log.d("Ems", String.valueOf(e1.getMessage()));
		    }
		}
	    }
	}

	return actualContacts;
    }

    /**
     * Replaces the antispam rules from '|'-separated entries of the form
     * 'name;phone1,phone2;flags'. A blank list saves an empty rule list, which clears the previous
     * rules.
     */
    private void RaSetRulesList(String list)
    {

	m_antispamManager.clearSelection();

	List<AntispamRule> rulesList = new ArrayList<AntispamRule>();
	List<String> phoneList = new ArrayList<String>();
	if (Tools.isBlank(list))
	{
	    m_antispamManager.setRules(rulesList);
	    m_antispamManager.saveSelection();
	    return;
	}

	String[] rules = list.split("\\|");

	// split drops trailing empty strings, so a list made only of separators, such as '||', yields
	// zero entries and takes this branch.
	if (Array.getLength(rules) <= 0)
	{
	    m_antispamManager.setRules(rulesList);
	    m_antispamManager.saveSelection();
	    return;
	}

	// one rule data object is reused for all rules
	AntispamRulesListBase base = new AntispamRulesListData();
	base.myContact = null;

	// Loaded once before the loop so that every entry is matched against the same snapshot of
	// device contacts.
	final List<Contact> actualContacts = GetActualContacts(mContext);

	for (String rule : rules)
	{
	    String[] av = rule.split("\\;");
	    // Entries without exactly three fields are skipped; because split drops a trailing empty
	    // field, 'name;123;' counts as two fields.
	    if (3 != Array.getLength(av))
	    {
		continue;
	    }

	    // split phones for one contact
	    phoneList.clear();
	    String[] aPhones = av[1].split("\\,");
	    for (String phoneNum : aPhones)
	    {
		phoneList.add(phoneNum);
	    }

	    // create rule for this contact
	    String selection = av[2].toUpperCase();
	    // The shared base is reset for each entry so that flags from the previous rule do not
	    // carry over.
	    base.bAllowSms = false;
	    base.bAllowMms = false;
	    base.bAllowInCall = false;
	    base.bAllowOutCall = false;

	    // After upper-casing, each of the first four flag characters enables one permission when
	    // it is 'A', in the order SMS, MMS, incoming call, outgoing call; for example, 'aDaX'
	    // becomes 'ADAX' and allows only SMS and incoming calls.
	    if ('A' == selection.charAt(0))
	    {
		base.bAllowSms = true;
	    }
	    if ('A' == selection.charAt(1))
	    {
		base.bAllowMms = true;
	    }
	    if ('A' == selection.charAt(2))
	    {
		base.bAllowInCall = true;
	    }
	    if ('A' == selection.charAt(3))
	    {
		base.bAllowOutCall = true;
	    }

	    final Contact newContact = Contact.createFrom(av[0], aPhones, null, null);

	    final Contact existingContact = FindInContacts(mContext, actualContacts, newContact);

	    // A contact found on the device is used as it is; an unknown contact is added only when
	    // the entry lists exactly one phone, so unknown contacts with several numbers are dropped.
	    if (existingContact != null)
	    {
		// add existing contact into rules list
		AntispamRule isSender = new AntispamRule(existingContact, base);
		rulesList.add(isSender);
	    }
	    else
	    {
		// contact not exists add it into rules list
		if (1 == phoneList.size())
		{
		    AntispamRule isSender = new AntispamRule(newContact, phoneList, base);
		    rulesList.add(isSender);
		}
	    }
	}

	m_antispamManager.setRules(rulesList);
	m_antispamManager.saveSelection();
	return;
    }

    /**
     * Replaces the stored SIM list from 'key;value' pairs separated by '|'. Pairs without exactly
     * two fields are skipped, and each valid pair becomes one SIM entry through
     * ActivationDataCollector.createSimCard.
     */
    private void RaSetSimList(final String list)
    {
	m_simManager.clearSelection();
	List simCards = new ArrayList();
	if (Tools.isBlank(list))
	{
	    m_simManager.replaceAll(simCards);
	    m_simManager.saveSelection();
	    return;
	}

	String[] av = list.split("\\|");
	if (Array.getLength(av) <= 0)
	{
	    m_simManager.replaceAll(simCards);
	    m_simManager.saveSelection();
	    return;
	}

	for (String keyV : av)
	{
	    // "key;value|key;value|...|key;value"
	    String[] aP = keyV.split("\\;");
	    if (2 != Array.getLength(aP))
	    {
		continue;
	    }
	    simCards.add(ActivationDataCollector.createSimCard(aP[0], aP[1]));
	}

	// The manager is cleared first and the result is saved on every path, even when no valid pair
	// remains.
	m_simManager.replaceAll(simCards);
	m_simManager.saveSelection();
	return;
    }

    /**
     * Replaces the allowed recipients from '|'-separated 'name;phone1,phone2' entries with the
     * same matching as RaSetRulesList. A device contact matched by name and phones is used; an
     * unknown contact is added only when it has exactly one phone.
     */
    private void RaSetFriendsList(final String list)
    {
	m_recipientsManager.clearSelection();
	List<Recipient> recipientList = new ArrayList<Recipient>();
	if (Tools.isBlank(list))
	{
	    m_recipientsManager.setRecipients(recipientList);
	    m_recipientsManager.saveSelection();
	    return;
	}

	String[] rules = list.split("\\|");
	
	if (Array.getLength(rules) <= 0)
	{
	    m_recipientsManager.setRecipients(recipientList);
	    m_recipientsManager.saveSelection();
	    return;
	}
	
	final List<Contact> actualContacts = GetActualContacts(mContext);
	
	List<String> phoneList = new ArrayList<String>();
	for (String rule : rules)
	{
	    String[] av = rule.split("\\;");
	    if (2 != Array.getLength(av))
	    {
		continue;
	    }

	    // split phones for one contact
	    phoneList.clear();
	    String[] aPhones = av[1].split("\\,");
	    for (String phoneNum : aPhones)
	    {
		phoneList.add(phoneNum);
	    }

	    final Contact newContact = Contact.createFrom(av[0], aPhones, null, null);

	    final Contact existingContact = FindInContacts(mContext, actualContacts, newContact);

	    if (existingContact != null)
	    {
		Recipient isSender = new Recipient(existingContact);
		recipientList.add(isSender);
	    }
	    else
	    {
		// contact not exists add it into rules list
		if (1 == phoneList.size())
		{
		    Recipient isSender = new Recipient(newContact, phoneList, 1);
		    recipientList.add(isSender);
		}
	    }
	}
	
	m_recipientsManager.setRecipients(recipientList);
	m_recipientsManager.saveSelection();
	return;
    }


    /**
     * Starts a license activation when the user name in settings is non-blank and differs,
     * ignoring case, from the owner stored in the activation state; for example, an owner 'User'
     * with a setting 'user' skips it.
     */
    private void activateRemoteAdmin()
    {
	debug(1, "activateRemoteAdmin");

	String taskOwner = null;
	final ActivationState state = ActivationState.loadFromFile(this);
	
	// A missing state or a PasswordManagerException leaves taskOwner null, which lets any
	// non-blank setting through.
	if (state != null)
	{
	    state.init(Tools.getDeviceId(this, false));
	    try
	    {
		taskOwner = state.getUserName();
	    } catch (PasswordManagerException e)
	    {
		debug(16, "activateRemoteAdmin", e.getMessage());
	    }
	}

	final String usernameSettings = ((EmsApplication)EmsApplication.getAppContext()).getSettings().getString("40090000"/*PARAM_TYPE_USERNAME*/);
	
	if (!(Tools.isBlank(usernameSettings) || (!Tools.isBlank(taskOwner) && taskOwner.equalsIgnoreCase(usernameSettings))))
	{
	    debug(4, "activateRemoteAdmin usernameSettings");
	    try
	    {
		// strip the 2-byte byte order mark
		byte[] bytes = usernameSettings.getBytes("UTF-16");
		// Java's UTF-16 encoder writes a big-endian byte order mark first, so 'ab' encodes to 6
		// bytes and the last 4 are kept.
		final byte[] bytesCopy = new byte[bytes.length - 2];
		System.arraycopy(bytes, 2, bytesCopy, 0, bytesCopy.length);

		ActivationWrappers.IceEncrypt(bytesCopy, 0, bytesCopy.length);

		// NO_WRAP keeps the encoded name on a single line without line breaks.
		final String usernameBase64 = Base64.encodeToString(bytesCopy, Base64.NO_WRAP);
		final String password = ((EmsApplication)EmsApplication.getAppContext()).getSettings().getString("40090001"/*PARAM_TYPE_PASSWORD*/);
		final ActivationRequest req = ActivationInfoCollector.createInfo(EmsApplication.getAppContext());
		// This handler receives the outcome of activateAsync and opens MainActivity when the
		// result message has what 0.
		final ActivationResultHandler mHandler = new ActivationResultHandler(this);

		// The request is sent only when both the encoded name and the password setting are
		// non-blank; otherwise nothing happens and nothing is logged.
		if (!Tools.isBlank(usernameBase64) && !Tools.isBlank(password))
		{
		    debug(4, "activateRemoteAdmin usernameSettings=" + usernameBase64);
		    req.setLicenseUsername(usernameBase64);
		    req.setLicensePassword(password);

		    final ActivationRunner runner = new ActivationRunner(mHandler, EmsApplication.getAppContext());
		    runner.activateAsync(2,  req);
		}
	    }
	    catch (UnsupportedEncodingException e)
	    {
		debug(16, "activateRemoteAdmin UnsupportedEncodingException", e.getMessage());
	    }
	}
	debug(32, "activateRemoteAdmin");
    }

    /**
     * Applies settings pushed by remote administration, then refreshes dependent state in this
     * order: lists, security status, password manager, activation, a settings-changed notice and
     * the global status notification.
     */
    private void taskConfig()
    {
	debug(1, "taskConfig");
	EmsApplication application = (EmsApplication) mContext;
	Preferences settings = application.getSettings();
	try
	{
	    // Each list has a flag setting, and a value of 1 means a new list is pending. The flag is
	    // reset to 0 only after the list is applied, so if applying throws, the flag stays 1 and
	    // the list is retried on the next TASK_CONFIG.
	    int bufSize = settings.getIntOrZero("6000b");
	    if (1 == bufSize)
	    {
		final String rules = m_settings.getString("4006000a"/*PARAM_TYPE_ANTISPAM_FILTER*/);
		RaSetRulesList(rules);
		settings.setInt("6000b", 0);
	    }

	    bufSize = settings.getIntOrZero("70012");
	    if (1 == bufSize)
	    {
		final String recipients = m_settings.getString("4007000f"/*PARAM_TYPE_ALLOWED_RECIPIENTS*/);
		RaSetFriendsList(recipients);
		settings.setInt("70012", 0);
	    }

	    bufSize = settings.getIntOrZero("70013");
	    if (1 == bufSize)
	    {
		final String simcard = m_settings.getString("40070010"/*PARAM_TYPE_VALID_SIM_CARD*/);
		RaSetSimList(simcard);
		settings.setInt("70013", 0);
	    }
	} catch (Exception e)
	{
	    // An exception is only logged here; it skips the remaining list steps, but the refresh
	    // steps below still run.
	    debug(16, "taskConfig settings", e.getMessage());
	}
	
	SecurityStatusChecker.getInstance(((EmsApplication) EmsApplication.getAppContext())).getSecurityStatus();
	try
	{
	    PasswordManager.getInstance().reset();
	} catch (PasswordManagerException e)
	{
	    debug(16, "taskConfig PasswordManager", e.getMessage());
	}
	
	activateRemoteAdmin();
	
	Tools.notifySettingsChanged(mContext);
	
	NotificationController.getInstance().revertStatus(((EmsApplication) EmsApplication.getAppContext()), StatusCategory.Global);
	
	debug(32, "taskConfig");
    }
}

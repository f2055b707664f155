/*
 * Runs periodic background jobs each time the wake-lock service delivers an intent: a remote-admin
 * reconnect, a license check, a virus database update and a security audit. isTimeToDo gates each
 * job by comparing the current time with a per-provider timestamp kept in Preferences, and
 * saveDoTime records that timestamp once a job counts as done. If the license check is due and
 * finds an inactive license, the run ends early. The update and audit jobs run only while the
 * license is active. When the update fails and the error count is exactly three, an activation
 * command is queued. ServiceResyncCallback handles that command's result and reads myResyncCmdId
 * and bLocDbgMsg from this service.
 */
package com.quanorix.emswbe.library.services;

import android.content.Intent;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PeriodProvider;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.VersionChecker;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandListener;
import com.quanorix.emswbe.library.commands.CommandManager;
import com.quanorix.emswbe.library.command.ActivationCommand;
import com.quanorix.emswbe.ra.core.RemoteAdminService;
import com.quanorix.emswbe.securityaudit.audit.AuditDataSource;
import com.quanorix.emswbe.securityaudit.audit.AuditReport;
import com.quanorix.emswbe.securityaudit.audit.Auditor;
import com.quanorix.emswbe.securityaudit.audit.LogAuditProvider;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.update.virusdb.VirusDbUpdater;

public class EmsPeriodicService extends WakeFullService
{

	/**
	 * ServiceResyncCallback compares results against these same values as literals; a resync
	 * result equal to either one deletes the stored license.
	 */
	private static final int DEXTER_ERROR_LICENSE_CANCELLED = 21020;
	private static final int DEXTER_ERROR_LICENSE_UP_CANCELLED = 21106;

	
	/**
	 * The provider's runtime class name is appended to this prefix, so all instances of one class
	 * share a single last-run timestamp. That is why a new RemoteAdminService created on each run
	 * still finds its earlier time.
	 */
	private final String TIME_PERIOD_PREFIX = "TIME_PERIOD_";

	CommandManager myCommandRunner;
	ActivationStatusProvider myLicenceState;
	Preferences mySettings;

	VirusDbUpdater myUpdater;
	
	/**
	 * Holds the id that enqueue returned for the latest resync command; ServiceResyncCallback
	 * ignores results whose id differs.
	 */
	int myResyncCmdId;
	private Command myResyncCommand;
	
	private CommandListener _executionFinishCallBack;
	/**
	 * Package-visible so that ServiceResyncCallback can use the same debug switch.
	 */
	boolean bLocDbgMsg = false;

	Auditor myAuditor;
	AuditDataSource myAuditLogIO;

	public EmsPeriodicService()
	{
		super("Ems-WakeFull-Service");
	}

	public EmsPeriodicService(String name)
	{
		this();
	}

	/**
	 * Fills each missing collaborator from the application and keeps any that an earlier call
	 * already set; returns true only when all six are non-null.
	 */
	private boolean init()
	{
		boolean bRet = false;

		if (mySettings == null)
		{
			mySettings = ((EmsApplication) getApplication()).getSettings();
		}

		if (myLicenceState == null)
		{
			// The application object itself acts as the activation status provider and, through
			// saveDoTime, as the license job's period provider.
			myLicenceState = (EmsApplication) getApplication();
		}

		if (myCommandRunner == null)
		{
			myCommandRunner = ((EmsApplication) getApplication()).getCommandRunner();
		}

		if (myUpdater == null)
			myUpdater = new VirusDbUpdater(this, ((EmsApplication) getApplication()).getSettings());

		if (myAuditor == null)
			myAuditor = new Auditor((EmsApplication) getApplication());

		if (myAuditLogIO == null)
			myAuditLogIO = new LogAuditProvider(getApplication());

		bRet = (null != mySettings && null != myLicenceState && null != myCommandRunner && null != myUpdater && null != myAuditor && null != myAuditLogIO);
		return bRet;
	}

	@Override
	void doWork(Intent i)
	{
		init();

		if (bLocDbgMsg)
			Log.i("Ems", "+doWork");

		// Remote admin runs only when feature 3 is active, remote admin is enabled, a server is
		// configured, the network is up and its period has elapsed.
		if (FeatureChecker.isFeatureActive(3))
		{
			RemoteAdminService remoteAdmin = new RemoteAdminService();
			if (enableAndExistRAServer() && isTimeToDo(remoteAdmin))
			{
				if (bLocDbgMsg)
					Log.i("Ems", " doWork remoteAdmin");
					
				EmsApplication application = (EmsApplication) EmsApplication.getAppContext();
				Intent intentRA = new Intent(application, RemoteAdminService.class);
				intentRA.setAction("RECONNECT");
				// This only asks RemoteAdminService to reconnect; the time is saved right after
				// the request, not after the reconnect succeeds.
				application.startService(intentRA);
				
				saveDoTime(remoteAdmin);
			}
		}
		
		
		boolean bDoLicence = isTimeToDo(myLicenceState);
		if (bDoLicence)
		{
			if (bLocDbgMsg)
				Log.i("Ems", " doWork myLicenceState");

			// The time is saved before the license test, so an inactive license is not rechecked
			// until the next period; the return below also skips update and audit for this run.
			saveDoTime(myLicenceState);
			if (!myLicenceState.isLicenseActive())
			{
				if (bLocDbgMsg)
					Log.i("Ems", "-doWork !isLicenseActive");
				return;
			}
		}
		
		// Checked again because the license job may not have been due in this run.
		if (myLicenceState.isLicenseActive())
		{			
			if (isTimeToDo(myUpdater))
			{
				if (bLocDbgMsg)
					Log.i("Ems", " doWork myUpdater");

				try
				{
					VersionChecker versionChecker = new VersionChecker(getApplicationContext());
					if(versionChecker.checkVersion())
						SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();

					
					String sUserName = myLicenceState.getStateObj().getUserName();
					String sPassword = myLicenceState.getStateObj().getPassword();

					String sServerName = "update-server.example";
					if(LogFile.loggingEnabled)
						Log.i("Ems", "--EmsPeriodicService.doWork : ready to check for database update");

					// The time is saved only on success, so a failed update stays due and is
					// retried on the next run.
					if (myUpdater.updateRevertable(sServerName, sUserName, sPassword))

					{
						if (bLocDbgMsg)
							Log.i("Ems", " doWork myUpdater.revertable");
						
						saveDoTime(myUpdater);
					}
					else
					{
						// The resync is triggered only when the error count equals three.
						if(myUpdater.getErrorCount()==3)
						{
							myResyncCommand = new ActivationCommand(getApplication(), 1);
							
							setCallbacks();
							// setCallbacks runs before enqueue, so a listener is already
							// registered when the command reports its result.
							myResyncCmdId = myCommandRunner.enqueue(myResyncCommand);
						}
					}

				} catch (Exception ex)
				{
					if(LogFile.loggingEnabled)
						ex.printStackTrace();

				}
			}

			EmsApplication appContext = (EmsApplication) EmsApplication.getAppContext();
			Preferences settings = appContext.getSettings();
			boolean isEnabled = settings.getFlag("80000");			
			if (isEnabled && isTimeToDo(myAuditor))
			{
				if (bLocDbgMsg)
					Log.i("Ems", " doWork myAuditor");

				myAuditor.init(mySettings, getApplication());
				myAuditor.applyDisabledItems(getApplication());

				// The audit time is recorded only when doAudit reports success, so a failed audit
				// is attempted again on the next run.
				if (myAuditor.doAudit())
				{
					AuditReport report = new AuditReport(false, getApplicationContext());
					report.writeItems(myAuditor.getResults());
					saveDoTime(myAuditor);
				}
			}
		}

		if (bLocDbgMsg)
			Log.i("Ems", "-doWork");
	}
	
	/**
	 * Returns true only when remote admin is enabled, at least one of the two server strings is
	 * non-blank, and Tools reports a network.
	 */
	private boolean enableAndExistRAServer()
	{
		boolean result = false;
		
		if (bLocDbgMsg) 
			Log.i("Ems", "+EmsPeriodicService enableAndExistRAServer");

		boolean enableRA = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("a0015", false);
		String primaryServer = ((EmsApplication) getApplicationContext()).getSettings().getString("400a0000");
		String secondaryServer = ((EmsApplication) getApplicationContext()).getSettings().getString("400a000a");

		boolean existServer = (!Tools.isBlank(primaryServer) || !Tools.isBlank(secondaryServer));
		if (bLocDbgMsg) 
			Log.i("Ems", "-EmsPeriodicService enableAndExistRAServer enableRA=" + enableRA + " primaryServer=" + primaryServer 
							+ " secondaryServer=" + secondaryServer + " existServer=" + existServer);
		
		if (enableRA && existServer && Tools.isNetworkAvailable(this))
		{
			result = true; 
		}
	
		if (bLocDbgMsg) 
			Log.i("Ems", "-EmsPeriodicService enableAndExistRAServer result=" + result);
		
		return result;
	}

	/**
	 * Reads the stored last-run time and the provider's period, given in seconds and scaled to
	 * milliseconds. A period of -999 seconds disables the job. A stored time of -1 means the job
	 * is due; otherwise it is due when its next run is at most 300000 ms away. Example: last run
	 * at 1,000,000 ms, period 3600 s, now 4,400,000 gives 1,000,000+3,600,000-4,400,000 = 200,000,
	 * so the job is due. At now 4,000,000 the result is 600,000, so it is not due. A null provider
	 * is never due.
	 */
	private boolean isTimeToDo(PeriodProvider provider)
	{
		boolean bRet = true;
		if (bLocDbgMsg)
			Log.i("Ems", "+isTimeToDo " + provider.getClass().getName());

		if (provider != null)
		{
			long updateTime = mySettings.getLong(TIME_PERIOD_PREFIX + provider.getClass().getName(), -1);
			long actualTime = System.currentTimeMillis();
			long period = ((long)1000) * provider.getPeriod(mySettings, this);

			if (bLocDbgMsg)
				Log.i("Ems", " isTimeToDo " + provider.getClass().getName() 
						+ " updateTime=" + updateTime + " actualTime=" + actualTime + " period=" + period);
						
			if (-999L * 1000 == period)
				bRet = false;
				
			else if (-1 == updateTime)
				bRet = true;

			else if (actualTime < updateTime)
				bRet = true;

			else if ((updateTime + period - actualTime) <= 300000)
				bRet = true;
			else
				bRet = false;
		}
		else
			bRet = false;

		if (bLocDbgMsg)
			Log.i("Ems", "-isTimeToDo bRet=" + bRet);
		return bRet;
	}
	
	/**
	 * Stores the current time under the provider's class-name key, which isTimeToDo reads.
	 */
	private void saveDoTime(PeriodProvider p)
	{
		if (bLocDbgMsg)
			Log.i("Ems", "+saveDoTime " + p.getClass().getName());
		if (p != null)
			mySettings.setLong(TIME_PERIOD_PREFIX + p.getClass().getName(), System.currentTimeMillis());
		if (bLocDbgMsg)
			Log.i("Ems", "-saveDoTime " + p.getClass().getName());
	}
	
	/**
	 * Each call creates a new ServiceResyncCallback bound to this service and registers it with
	 * the command runner.
	 */
	private void setCallbacks()
	{
		if (bLocDbgMsg)
			Log.i("Ems", " EmsPeriodicService setCallbacks");
		_executionFinishCallBack = new ServiceResyncCallback(this);
		myCommandRunner.registerListener(_executionFinishCallBack);
	}
}

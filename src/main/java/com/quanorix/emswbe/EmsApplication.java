/*
 * Sets up the process-wide services when the app starts. It loads the native library, prepares
 * preferences and runs a one-time settings setup. It then builds the command dispatcher, status
 * service, activation checker and receiver registry before performInit starts their threads.
 * Activities reach these shared objects through getSettings, getCommandRunner and
 * getBroadcastFactory, and the ActivationStatusProvider methods report licence state by delegating
 * to the ActivationChecker. performInit can run again later, for example after a successful
 * activation, so the thread starters check their fields and never launch a second status thread.
 */
package com.quanorix.emswbe;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.quanorix.emswbe.activation.core.ActivationChecker;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.core.ActivationStatus;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.library.commands.CommandManager;
import com.quanorix.emswbe.library.receiver.registry.ReceiverRegistry;
import com.quanorix.emswbe.main.StatusService;
import com.quanorix.emswbe.ra.core.RaSettingsInitializer;
import com.quanorix.emswbe.ra.core.RemoteAdminImplementation;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Class representing an Ems application, creates needed objects and saves
 * global application settings
 */
public class EmsApplication extends Application implements ActivationStatusProvider {

    /**
     * Set in onCreate from getApplicationContext; getAppContext returns null until onCreate has
     * run.
     */
    private static Context context;

    private static final boolean bLocDbgMsg = false;

    /**
     * Both thread fields stay null until their start methods first run; those null checks keep
     * repeated performInit calls from starting duplicate threads.
     */
    private Thread myWorkerThread = null;
    private Thread myStatusThread = null;
    private CommandManager myWorker;
    private StatusService myStatusService;
    private Preferences mySettings;
    private ActivationChecker myChecker;
    private ReceiverRegistry myBroadcastFactory;

    public static final Context getAppContext() {
        return EmsApplication.context;
    }

    /**
     * Method initiates and runs the status service thread
     */
    private void startStatusService() {
        // Only the first call creates and starts the thread; later calls do nothing and the same
        // StatusService object is kept.
        if (myStatusThread == null) {
            myStatusThread = new Thread(myStatusService, "Ems-Thread-Status");
            myStatusThread.start();
        }
    }

    /**
     * Retrieves a factory providing broadcast receivers
     */
    public ReceiverRegistry getBroadcastFactory() {
        return myBroadcastFactory;
    }

    /**
     * Method returns thread dispatcher object
     */
    public CommandManager getCommandRunner() {
        return myWorker;
    }

    @Override
    public long getPeriod(Preferences p, Context c) {
        // Ignores both arguments and returns 24 * 60 * 60 = 86400, the number of seconds in a day.
        return 24 * 60 * 60;
    }

    public Preferences getSettings() {
        // Lazily builds the wrapper over the default shared preferences, so a call made before
        // onCreate assigns mySettings still gets an object.
        if (mySettings == null) {
            mySettings = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));
        }
        return mySettings;

    }

    /**
     * Gets actual status of application activation, returns NotActivated if
     * there is no checker
     */
    @Override
    public ActivationStatus getState() {
        // Falls back to NotActivated while no checker exists, that is before onCreate has built
        // one.
        return myChecker != null ? myChecker.getState() : ActivationStatus.NotActivated;
    }

    @Override
    public ActivationState getStateObj() {
        // Returns null rather than a default state object when there is no checker.
        return myChecker != null ? myChecker.getActivationState() : null;
    }

    /**
     * Returns true if current activation state is Active, WillExpire or
     * TrialWillExpire
     */
    @Override
    public boolean isLicenseActive() {
        // Only these three statuses count as active; any other status, such as NotActivated,
        // yields false.
        ActivationStatus s = myChecker.getState();
        return s == ActivationStatus.Active || s == ActivationStatus.WillExpire || s == ActivationStatus.TrialWillExpire;
    }

    @Override
    public boolean isTrialLicense() {
        return myChecker != null ? myChecker.isTrial() : false;
    }

    @Override
    public void onCreate() {
        // The native library is loaded before any other object is built, so later code can call
        // into it; if the library cannot be found the runtime throws and startup stops here.
        System.loadLibrary("ems");
        mySettings = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));
        EmsApplication.context = getApplicationContext();

        // one-time initialization of remote admin settings
        if (!mySettings.getFlag("a0016")) {
            RaSettingsInitializer i = RaSettingsInitializer.getInstance();
            i.initSettings();
            mySettings.setBoolean("a0016", true);
        }

        if (FeatureChecker.isFeatureActive(3))
            (new RemoteAdminImplementation()).initialize();

        // All four objects must exist before performInit, which uses the dispatcher, the status
        // service and the receiver registry.
        myWorker = new CommandDispatcher(this);
        myStatusService = new StatusService(this);
        myChecker = new ActivationChecker(this);
        myBroadcastFactory = new ReceiverRegistry(this);

        // load locale for all activities
        Tools.applyLocale(this);

        performInit();
    }

    /**
     * Method initializes worker and status thread
     */
    public void performInit() {
        startStatusService();
        startNewWorkerThread();
        myWorker.executeCommand(1);
        // Command 1 is issued on every call, while command 2 and receiver registration happen only
        // when the "1001f" flag is set.
        if (mySettings.getFlag("1001f")) {
            myWorker.executeCommand(2);
            myBroadcastFactory.registerReceivers();
        }
    }

    @Override
    public void refresh() {
        if (myChecker != null)
            myChecker.reload(null);

    }

    /**
     * Creates new instance of worker thread and starts it
     */
    public void startNewWorkerThread() {
        // A new thread is created when none exists yet or when the old one has its interrupt flag
        // set; otherwise the call does nothing. Both cases reuse the same myWorker Runnable.
        if (myWorkerThread == null) {
            myWorkerThread = new Thread((Runnable) myWorker, "Ems-Thread-Worker");
            myWorkerThread.start();
        } else if (myWorkerThread.isInterrupted()) {
            myWorkerThread = new Thread((Runnable) myWorker, "Ems-Thread-Worker");
            myWorkerThread.start();
        }

    }

    /**
     * @return true if the current activation state reports that it will
     *         expire soon
     */
    @Override
    public boolean willExpireSoon() {
        try {
            // getActivationState is called twice, once for the null check and once for the result;
            // a PasswordManagerException raised on the way yields false.
            return myChecker != null && myChecker.getActivationState() != null ? myChecker.getActivationState()
                    .willExpireSoon() : false;
        } catch (PasswordManagerException e) {
            return false;
        }
    }
}

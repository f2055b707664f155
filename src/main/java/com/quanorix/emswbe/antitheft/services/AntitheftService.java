/*
 * Keeps the anti-theft phone locker running as a sticky, bindable service. onCreate reads the
 * settings, retries or finishes a pending contact wipe, then wires SimCardFileIO into
 * SimCardValidator and that into PhoneLocker. Each start command either re-evaluates the
 * foreground notification or runs startUp. startUp reapplies the stored lock level and starts or
 * stops the locker thread from the protection flag. It switches the locker on only while airplane
 * mode is off, a password is set and at least one SIM card is selected. Bound clients reach
 * SimListHandler through a Messenger.
 */
package com.quanorix.emswbe.antitheft.services;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.sms.CommandStore;
import com.quanorix.emswbe.antitheft.sms.ContactSyncer;
import com.quanorix.emswbe.antitheft.sms.LockStateSource;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.antitheft.sms.SimCardFileIO;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.antitheft.sms.SimCardValidator;
import com.quanorix.emswbe.antitheft.sms.Switchable;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.services.ForegroundCompatService;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Runs the phone locker thread and keeps the antitheft notification
 */
public class AntitheftService extends ForegroundCompatService {

	/**
	 * Intent action that makes onStartCommand only re-evaluate the foreground notification,
	 * skipping startUp.
	 */
	public static final String REFRESH_PERNAMENT_NOTIFICATION = "REFRESH_PERNAMENT_NOTIFICATION"; //$NON-NLS-1$
	public static final String SERVICE_NAME = "COM.ESET.EMS.SERVICE_ANTITHEFT"; //$NON-NLS-1$
	public static String START_SIM_MATCHING = "SIM_MATCHING_STARTED"; //$NON-NLS-1$
	public static String STOP_SIM_MATCHING = "SIM_MATCHING_STOP"; //$NON-NLS-1$
	private static final boolean bLocDbgMsg = false;
	private static final String LOCAL_TAG = "_AntitheftService"; //$NON-NLS-1$

	/**
	 * Prefers the ongoing notification and posts it under id 26985. Without one, the service
	 * leaves the foreground on SDK 18 and later, or on SDK 17 when the device is a tablet.
	 * Otherwise it refreshes the placeholder and, if one exists, posts it under id 26992.
	 */
	private void requireStartForeground() {
		final NotificationController ncontroller = NotificationController.getInstance();
		Notification notification = ncontroller.getOngoingNotification();
		if( notification == null ) {
			// From API 18, or from API 17 on tablets, the foreground state is
			// dropped instead of showing the placeholder
			boolean isJBMR2Plus = Tools.getSdkVersion() >= 18;
			// Example: on SDK 17, a phone takes the placeholder path and a tablet calls
			// stopForeground. SDK 16 always takes the placeholder path.
			if( !isJBMR2Plus && Tools.getSdkVersion() >= 17 ) {
				final boolean isTablet = Tools.isTablet();
				isJBMR2Plus = isTablet;
			}

			if( isJBMR2Plus ) {
				stopForeground( true );
			} else {
				ncontroller.refreshPlaceholder( getApplication() );
				notification = ncontroller.getPlaceholderNotification();
				if( notification != null ) {
					startForegroundCompat( 26992, notification );
				}
			}

		} else {
			startForegroundCompat( 26985, notification );
		}
	}

	private void startUp(final Intent intent) {

		// Re-read here, not only in onCreate, so that a lock level stored after the service
		// started is picked up.
		this.isLocked = mySettings.getIntOrZero( "70000" ); //$NON-NLS-1$

		if( LogFile.loggingEnabled ) {
			Log.d( "EMS_ANTITHEFT" + LOCAL_TAG, "------------ STARTING ANTITHEFT SERVICE -----------" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			if( PasswordManager.init( getApplicationContext() ).isPasswordSet() ) {
				// Only levels above 1 are reapplied. For example, a stored 4 calls apply(false,
				// 4), while 0, 1 and negative values do nothing. The level is applied only when a
				// password is set.
				if( ( this.isLocked > 0 ) && ( this.isLocked != 1 ) ) {
					this.myPhoneLocker.apply( false, this.isLocked );
				}
			}
		} catch( final PasswordManagerException e ) {
			if( LogFile.loggingEnabled ) {
				e.printStackTrace();
			}
		}

		// protection flag: when on, the phone locker thread is started,
		// otherwise it is stopped
		final boolean PROTECT = mySettings.getFlag( "70002" ); //$NON-NLS-1$
		if( PROTECT ) {
			// create and start the phone locker thread if not running yet
			if( this.myphoneLockerThread == null ) {
				// The cast throws ClassCastException unless the Switchable held in myPhoneLocker
				// is also Runnable.
				this.myphoneLockerThread = new Thread( (Runnable)this.myPhoneLocker ); // the phone locker is Runnable
				this.myphoneLockerThread.setName( "AntiTheft-Thread" ); //$NON-NLS-1$

				try {
					// The locker is activated before its thread starts only when all three
					// conditions hold. A missing airplane-mode setting counts as 0, meaning off.
					if( ( Settings.System.getInt( this.getApplicationContext().getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, 0 ) == 0 )
							&& PasswordManager.init( this.getApplicationContext() ).isPasswordSet()
							&& ( SimCardManager.getInstance( this.getApplicationContext() ).getSelectedItems().size() > 0 ) ) {
						this.myPhoneLocker.setActive( true );
					}
				} catch( final PasswordManagerException e ) {
					if( LogFile.loggingEnabled ) {
						Log.e( "Ems", e.getMessage() ); //$NON-NLS-1$
					}
				}
				// The thread starts whether or not setActive was called. A later SETTINGS_CHANGED
				// intent can still switch it on.
				this.myphoneLockerThread.start();
			}
		} else // if protection was switched off, stop the phone locker thread
		if( this.myphoneLockerThread != null ) {
			// The thread is not joined. Dropping the reference lets a later startUp with
			// protection on create a new Thread.
			this.myPhoneLocker.reset();
			this.myphoneLockerThread = null;
		}
		if( intent != null ) {

			final String intentAction = intent.getAction();

			if( !Tools.isBlank( intentAction ) ) {

				// Matched with contains, so any action holding this substring triggers it. It has
				// effect only while a locker thread exists and protection is on.
				if( intentAction.contains( "SETTINGS_CHANGED" ) ) { //$NON-NLS-1$
					try {
						if( ( Settings.System.getInt( this.getApplicationContext().getContentResolver(),
								Settings.Global.AIRPLANE_MODE_ON, 0 ) == 0 )
								&& PasswordManager.init( this.getApplicationContext() ).isPasswordSet()
								&& ( SimCardManager.getInstance( this.getApplicationContext() ).getSelectedItems()
										.size() > 0 ) ) {
							if( ( this.myphoneLockerThread != null ) && PROTECT ) {
								this.myPhoneLocker.setActive( true );
							}
						} else {
							if( ( this.myphoneLockerThread != null ) && PROTECT ) {
								this.myPhoneLocker.setActive( false );
							}
						}
					} catch( final PasswordManagerException e ) {
						if( LogFile.loggingEnabled ) {
							Log.e( "Ems", e.getMessage() ); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	/**
	 * Package-private lock level from setting "70000", refreshed in onCreate and startUp.
	 */
	int isLocked;
	private Switchable myPhoneLocker;
	private LockStateSource mySimCardValidator;

	private CommandStore mySimCardFileIO;
	private Thread myphoneLockerThread;
	private Preferences mySettings;

	/**
	 * Created with the service instance; onBind hands out its binder.
	 */
	private final Messenger mySimListMessenger = new Messenger( new SimListHandler( this ) );

	@Override
	public IBinder onBind(final Intent arg0) {
		return this.mySimListMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if( LogFile.loggingEnabled ) {
			Log.d( "EMS_ANTITHEFT" + LOCAL_TAG, "------------ STARTING ANTITHEFT SERVICE -----------" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		this.mySettings = ( (EmsApplication)getApplication() ).getSettings();
		this.isLocked = this.mySettings.getIntOrZero( "70000" ); //$NON-NLS-1$
		final String sdf = this.mySettings.getString( "simcards.sdf" ); //$NON-NLS-1$

		// A non-zero counter means a contact wipe is pending. Threads whose name contains "wipe"
		// block any action. Example: count 1 becomes 2 and a retry runs, while count 3 or more
		// calls finish instead.
		final int wipe_count = this.mySettings.getIntOrZero( "7000a" ); //$NON-NLS-1$
		if( wipe_count != 0 ) {
			boolean wipe_thread_active = false;
			final Object[] list = Thread.getAllStackTraces().keySet().toArray();
			for( int i = 0; i < list.length; i++ ) {
				if( ( (Thread)list[i] ).getName().contains( "wipe" ) ) { //$NON-NLS-1$
					wipe_thread_active = true;
					break;
				}
			}

			if( wipe_count < 3 ) {
				if( !wipe_thread_active ) {
					this.mySettings.setInt( "7000a", wipe_count + 1 ); //$NON-NLS-1$
					new ContactSyncer( getBaseContext() ).retry();
				}
			} else {

				if( !wipe_thread_active ) {
					new ContactSyncer( getBaseContext() ).finish();
				}
			}
		}

		// Built in this order because each object takes the previous one in its constructor.
		this.mySimCardFileIO = new SimCardFileIO( this );

		this.mySimCardValidator = new SimCardValidator( sdf, this, this.mySimCardFileIO );

		this.myPhoneLocker = new PhoneLocker( getApplicationContext(), this.mySimCardValidator );
		// The thread is created and started only in startUp, and only when protection is on.
		this.myphoneLockerThread = null;

	}

	@Override
	public void onDestroy() {
		// The thread reference is cleared only if the thread has already TERMINATED. A
		// still-running thread keeps its reference.
		this.myPhoneLocker.reset();
		if( ( this.myphoneLockerThread != null ) && ( this.myphoneLockerThread.getState() == Thread.State.TERMINATED ) ) {
			this.myphoneLockerThread = null;
		}
	}

	@Override
	public int onStartCommand(final Intent i, final int f, final int s) {
		super.onStartCommand( i, f, s );

		// A null intent, as delivered on a sticky restart, sends startUp a null that skips its
		// intent-action part.
		final String action = i != null ? i.getAction() : null;
		if( REFRESH_PERNAMENT_NOTIFICATION.equals( action ) ) {
			requireStartForeground();
		} else {
			startUp( i );
		}
		// START_STICKY makes the system recreate the service after it is killed, calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}
}

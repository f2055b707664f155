/*
 * Turns an incoming intent into one call on an SmsHandler that holds a chain of command handlers.
 * onCreate builds a PhoneLocker, builds the chain tail first and passes its head to
 * SmsHandler.onEvent. Each delivery goes through startUp, which converts the SMS_BODY extra into a
 * CommandType and forwards it with the address, command and user text. onStartCommand is
 * overridden without calling super, so intents are handled directly rather than through the
 * IntentService worker queue.
 */
package com.quanorix.emswbe.antitheft.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.sms.CommandType;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.antitheft.sms.SmsHandler;
import com.quanorix.emswbe.antitheft.sms.SmsLocationHandler;
import com.quanorix.emswbe.antitheft.sms.SmsLockHandler;
import com.quanorix.emswbe.antitheft.sms.SmsCommandHandler;
import com.quanorix.emswbe.antitheft.sms.SmsResetPassCommandHandler;
import com.quanorix.emswbe.antitheft.sms.SmsUnknownCommandHandler;
import com.quanorix.emswbe.antitheft.sms.SmsWipeCommandHandler;
import com.quanorix.emswbe.antitheft.sms.Switchable;
import com.quanorix.emswbe.library.ProtectionFlags;

/**
 * Dispatches received SMS commands to the chain of command handlers
 */
public class CommandHandlerService extends IntentService {

	/**
	 * Extra keys read by startUp. SMS_BODY carries the name of a CommandType constant, not the
	 * message text.
	 */
	public static final String SMS_ADDRESS = "SMS_TELNUM_COMMANDHANDLER"; //$NON-NLS-1$
	public static final String SMS_BODY = "SMS_BODY_COMMANDHANDLER"; //$NON-NLS-1$
	public static final String SMS_COMMAND = "SMS_COMMAND_COMMANDHANDLER"; //$NON-NLS-1$
	public static final String SMS_USER_TEXT = "SMS_USER_COMMENT_COMMANDHANDLER"; //$NON-NLS-1$
	private static final boolean bLocDbgMsg = false;
	private com.quanorix.emswbe.library.AntiTheftCallback mySMSHandler;
	private Switchable myPhoneLocker;
	private SmsUnknownCommandHandler myUnknownSMSCmd;
	private SmsLocationHandler myLocationSMSCmd;
	private SmsWipeCommandHandler myWipeSMSCmd;
	private SmsLockHandler myLockSMSCmd;
	private SmsResetPassCommandHandler myResetPassSMSCmd;

	/**
	 * Constructor
	 */
	public CommandHandlerService() {
		super( "CommandHandlerService" ); //$NON-NLS-1$
	}

	/**
	 * Builds the chain of SMS command handlers
	 * 
	 * @return the first handler of the chain
	 */
	private SmsCommandHandler initSMSCommands() {

		// The chain is built from its tail because each constructor takes its successor. From the
		// head the order is reset password, lock, wipe, location, then unknown.
		this.myUnknownSMSCmd = new SmsUnknownCommandHandler();
		this.myLocationSMSCmd = new SmsLocationHandler( this.myUnknownSMSCmd, getApplication() );
		this.myWipeSMSCmd = new SmsWipeCommandHandler( this.myLocationSMSCmd, getApplication() );
		// Needs myPhoneLocker already set, so onCreate must create the locker before calling
		// initSMSCommands.
		this.myLockSMSCmd = new SmsLockHandler( this.myWipeSMSCmd, this.myPhoneLocker, getApplication() );
		this.myResetPassSMSCmd = new SmsResetPassCommandHandler( this.myLockSMSCmd, getApplication() );
		return this.myResetPassSMSCmd;
	}

	private void startUp(final Intent i) {

		if( LogFile.loggingEnabled ) {
			Log.d( "Ems", "CommandHandlerService: startUp() just been called." ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Only SMS_BODY is checked for presence. The other three extras are read with toString, so
		// the sender must supply all four or a NullPointerException follows.
		if( ( i != null ) && ( i.getCharSequenceExtra( CommandHandlerService.SMS_BODY ) != null ) ) {
			// valueOf never returns null; a name that matches no constant throws
			// IllegalArgumentException.
			final CommandType smsType = Enum.valueOf( CommandType.class, i.getCharSequenceExtra( SMS_BODY ).toString() );
			final String addr = i.getCharSequenceExtra( CommandHandlerService.SMS_ADDRESS ).toString();
			final String comm = i.getCharSequenceExtra( CommandHandlerService.SMS_COMMAND ).toString();
			final String comt = i.getCharSequenceExtra( CommandHandlerService.SMS_USER_TEXT ).toString();

			if( smsType != null ) {
				final ProtectionFlags pflags = ProtectionFlags.getInstance();
				pflags.sendLog( 4, 268435456, 50332928,
						"CommandHandlerService.startUp()+=OK" ); //$NON-NLS-1$
				// Argument order is type, command, address, user text, which differs from the
				// order in which the extras are read.
				this.mySMSHandler.handleRequest( smsType, comm, addr, comt );
			}
		}
	}

	@Override
	public void onCreate() {
		try {
			// Any exception during setup is printed and swallowed, so the service stays created
			// with whatever fields were already assigned.
			super.onCreate();

			this.mySMSHandler = new SmsHandler();
			this.myPhoneLocker = new PhoneLocker( getBaseContext(), null );
			this.mySMSHandler.onEvent( initSMSCommands() );

			if( LogFile.loggingEnabled ) {
				Log.i( "Ems", "CommandHandlerService: onCreate() just been called" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch( final Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// IntentService reaches this only from its own onStartCommand, which this class overrides.
		startUp( intent );
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		// onStart also calls startUp directly instead of queueing the intent.
		startUp( intent );
	}

	@Override
	public int onStartCommand(final Intent i, final int f, final int s) {
		startUp( i );
		// START_NOT_STICKY: once killed, the service is not recreated unless a new intent arrives.
		return START_NOT_STICKY;
	}
}

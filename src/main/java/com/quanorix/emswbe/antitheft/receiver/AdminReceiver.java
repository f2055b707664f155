/*
 * Handles the device-administrator enable and disable callbacks. When admin rights are removed and
 * the activation state is Active, WillExpire or TrialWillExpire, it may lock the phone: this
 * happens when PasswordManager flag 32 is set and the UninstallWizard has not raised
 * REMOVE_FROM_WIZARD. Any exception is sent to ProtectionFlags as a log entry. Both callbacks end
 * by refreshing the status notification.
 */
package com.quanorix.emswbe.antitheft.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.activation.core.ActivationChecker;
import com.quanorix.emswbe.activation.core.ActivationStatus;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.main.UninstallWizard;

public class AdminReceiver extends DeviceAdminReceiver {

	/**
	 * Created on the first canContinue call and reused for later callbacks on this receiver
	 * instance.
	 */
	private ActivationChecker myChecker;

	/**
	 * Returns true only for the three states Active, WillExpire and TrialWillExpire. Every other
	 * ActivationStatus value returns false.
	 */
	private boolean canContinue(final Context context) {
		if( myChecker == null ) {
			myChecker = new ActivationChecker( (EmsApplication)context.getApplicationContext() );
		}

		final ActivationStatus state = myChecker.getState();
		if( state == ActivationStatus.Active ) {
			return true;
		} else if( state == ActivationStatus.WillExpire ) {
			return true;
		} else if( state == ActivationStatus.TrialWillExpire ) {
			return true;
		}
		return false;
	}

	@Override
	public void onDisabled(final Context context, final Intent intent) {
		try {
			// validity check- when expired, don't do anything
			if( !canContinue( context ) ) {
				return;
			}
			// Reads the state again through a fresh ActivationChecker and returns under the same
			// three-state rule as canContinue.
			final ActivationChecker ch = new ActivationChecker( (EmsApplication)context.getApplicationContext() );
			final ActivationStatus as = ch.getState();
			if( ( as != ActivationStatus.Active ) && ( as != ActivationStatus.WillExpire )
					&& ( as != ActivationStatus.TrialWillExpire ) ) {
				return;
			}

			final PasswordManager passManager = PasswordManager.init( context );

			// Lock-on-disable needs flag 32 set and REMOVE_FROM_WIZARD false. The wizard raises
			// that field so its own removal of admin rights does not lock the phone.
			if( passManager.isFlagSet( 32 ) ) {
				if( !UninstallWizard.REMOVE_FROM_WIZARD ) {
					final PhoneLocker phoneLocker = new PhoneLocker( context, null );
					// The locker is built without a SIM validator (null) and applied with level 4.
					phoneLocker.apply( false, 4 );
				}
			}
			// This runs only once both activation checks have passed. An early return therefore
			// leaves REMOVE_FROM_WIZARD as it was.
			UninstallWizard.REMOVE_FROM_WIZARD = false;
		} catch( final Exception e ) {
			// The failure is logged twice under the same codes, first the message and then the
			// flattened stack trace.
			ProtectionFlags.getInstance().sendLog( 4, -1073741824, 50332928,
					"AdminReceiver.onDisabled().catch+=" + e.getMessage() );
			ProtectionFlags.getInstance().sendLog(
					4,
					-1073741824,
					50332928,
					"AdminReceiver.onDisabled().printStackTrace+=" + ProtectionFlags.stackTraceToString( e
							.getStackTrace() ) );
			e.printStackTrace();
		} finally {
			// Runs on early returns and after exceptions too, so the notification always reflects
			// the new admin state.
			Tools.updateStatusNotification( (EmsApplication)context.getApplicationContext() );
		}
	}

	@Override
	public void onEnabled(final Context context, final Intent intent) {
		Tools.updateStatusNotification( (EmsApplication)context.getApplicationContext() );
	}
}

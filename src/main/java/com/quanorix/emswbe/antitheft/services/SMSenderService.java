/*
 * Hosts the SMS sender as a started, unbound service. onCreate creates the SmsSender instance for
 * this context and broadcasts BROADCAST_RUN_EMS_SERVICES, naming this service in SERVER_NAME.
 * onDestroy stops the sender before tearing down. Start calls only log.
 */
package com.quanorix.emswbe.antitheft.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.sms.SmsSender;

/**
 * Service that hosts the SMS sender
 */
public class SMSenderService extends Service {
	public static final String SERVICE_NAME = "COM.ESET.EMS.SMS_SENDER_SERVICE"; //$NON-NLS-1$
	private void startUp(final Intent intent) {
		if( LogFile.loggingEnabled ) {
			Log.i( "Ems", "SMSenderService: startUp() is called" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		// Returns a null binder, so the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		if( LogFile.loggingEnabled ) {
			Log.i( "Ems", "SMSenderService: +onCreate() creating the SMSsenderService" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Called for the creation side effect; the returned instance is not kept.
		SmsSender.getInstance( this );

		final Intent i = new Intent( "BROADCAST_RUN_EMS_SERVICES" ); //$NON-NLS-1$
		// Tells receivers of the broadcast which service has just come up.
		i.putExtra( "SERVER_NAME", SERVICE_NAME ); //$NON-NLS-1$
		this.sendBroadcast( i );
	}

	@Override
	public void onDestroy() {
		if( LogFile.loggingEnabled ) {
			Log.i( "Ems", "SMSenderService: -onDestroy() destroying the SMSsenderService" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		final SmsSender sms = SmsSender.getInstance( this );
		// The sender is stopped before super.onDestroy runs.
		sms.stop();

		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart( intent, startId );
		startUp( intent );
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand( intent, flags, startId );
		startUp( intent );
		// START_STICKY has the system recreate the service after it is killed, so onCreate runs
		// again and re-sends the broadcast.
		return START_STICKY;
	}
}

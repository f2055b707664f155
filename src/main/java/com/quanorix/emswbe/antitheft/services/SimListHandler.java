package com.quanorix.emswbe.antitheft.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * AntitheftService's side of the trusted SIM exchange with TrustedSimActivity: 716543 asks for
 * the list (answered to replyTo with the same code), 720878 saves the list in obj, 171 drops the
 * client.
 */
class SimListHandler extends Handler {
	static final int MSG_REQUEST_SIMS = 716543;
	static final int MSG_SAVE_SIMS = 720878;
	static final int MSG_UNREGISTER = 171;

	private final AntitheftService myService;
	private Messenger myClient;

	SimListHandler(final AntitheftService service) {
		super( Looper.getMainLooper() );
		this.myService = service;
	}

	@Override
	public void handleMessage(final Message msg) {
		final SimCardManager manager = SimCardManager.getInstance( this.myService.getApplicationContext() );
		switch( msg.what ) {
			case MSG_REQUEST_SIMS:
				this.myClient = msg.replyTo;
				manager.loadSelection( true );
				final Message reply = Message.obtain( null, MSG_REQUEST_SIMS );
				reply.obj = new ArrayList( manager.getSelectedItems() );
				try {
					if( this.myClient != null ) {
						this.myClient.send( reply );
					}
				} catch( final RemoteException e ) {
					if( LogFile.loggingEnabled ) {
						Log.e( "Ems", e.getMessage() ); //$NON-NLS-1$
					}
				}
				break;
			case MSG_SAVE_SIMS:
				if( msg.obj instanceof List ) {
					manager.replaceAll( (List)msg.obj );
					manager.saveSelection();
					// the locker reads the trusted SIMs again
					Tools.notifySettingsChanged( this.myService );
				}
				break;
			case MSG_UNREGISTER:
				this.myClient = null;
				break;
			default:
				super.handleMessage( msg );
		}
	}
}

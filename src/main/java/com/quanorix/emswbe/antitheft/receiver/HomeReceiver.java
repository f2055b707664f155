package com.quanorix.emswbe.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.emswbe.antitheft.LockActivity;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;

/**
 * Registered by the lock window for the Home and Recents keys (system dialogs closing): while the
 * phone is locked it brings the lock screen back to the front.
 */
public class HomeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if( new PhoneLocker( context, null ).isLocked() ) {
			final Intent lock = new Intent( context, LockActivity.class );
			lock.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			context.startActivity( lock );
		}
	}
}

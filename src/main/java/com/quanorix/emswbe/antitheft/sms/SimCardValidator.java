package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Tells PhoneLocker which SIM is in the phone: 0 a trusted SIM, 1 an unknown SIM, 2 no SIM or
 * one that can't be read.
 */
public class SimCardValidator implements LockStateSource {
	private final Context context;
	private final CommandStore store;
	private final String bucket;
	private List trustedSims;

	/**
	 * @param bucket
	 *        the store bucket of the trusted SIMs; blank for the default "simcards.sdf"
	 */
	public SimCardValidator(String bucket, Context context, CommandStore store) {
		this.context = context;
		this.store = store;
		this.bucket = ( bucket == null || bucket.length() == 0 ) ? "simcards.sdf" : bucket;
	}

	/**
	 * @param state
	 *        the last state, kept when the SIM can't be read and autounknown is off
	 * @param changed
	 *        the settings changed: the trusted SIMs are read again
	 * @param autounknown
	 *        an unreadable SIM counts as state 2
	 */
	@Override
	public int computeState(int state, boolean changed, boolean autounknown) {
		if( changed || trustedSims == null ) {
			trustedSims = store.load( bucket );
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		String imsi = ActivationDataCollector.getImsi( context, false );
		if( telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY
				|| ActivationDataCollector.UNKNOWN.equals( imsi ) ) {
			return autounknown ? 2 : state;
		}
		if( trustedSims != null ) {
			ImeiImsiRecord current = new ImeiImsiRecord( "", imsi );
			for( int i = 0; i < trustedSims.size(); i++ ) {
				if( current.compareByImsi( (SimCardRecord) trustedSims.get( i ), context ) == 0 ) {
					return 0;
				}
			}
		}
		return 1;
	}
}

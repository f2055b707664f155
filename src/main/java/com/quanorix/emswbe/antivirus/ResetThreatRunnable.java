/*
 * Clears the OnAccessDlgActivity's m_disableNextThreat flag when it is set, and does nothing
 * otherwise.
 */
package com.quanorix.emswbe.antivirus;

class ResetThreatRunnable implements Runnable {

	final OnAccessDlgActivity activity;
	ResetThreatRunnable( OnAccessDlgActivity activity ) { this.activity=activity; }
	@Override
	public void run() {
		if( activity.m_disableNextThreat ) {
			activity.m_disableNextThreat = false;
			 
		}
	}

}

package com.quanorix.emswbe.antitheft;

import android.view.View;

/**
 * Shows the SIM matching box and the alert SMS text while SIM matching is not disabled, and hides
 * them when it is.
 */
class SimCheckListener implements View.OnClickListener
{
	final SettingsActivity activity;
	
	SimCheckListener(SettingsActivity self)
	{
		activity = self;
	}
	
	@Override
	public void onClick(View v)
	{
		int visibility = activity.myForceDisableSimMatching.isChecked() ? View.GONE : View.VISIBLE;
		activity.myEnableSimMatching.setVisibility(visibility);
		activity.mySmsText.setVisibility(visibility);
		activity.myLine2.setVisibility(visibility);
		activity.myAlertSMSText.setVisibility(visibility);
		activity.myTextViewAlertSMSTextInfo.setVisibility(visibility);
	}
}

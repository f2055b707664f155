/*
 * Activation screen for a trial, with the user name and key fields hidden. On each start it sets
 * the header, button text, click listener and success message. When the SIM country lookup
 * contains "unknow", a country spinner is shown and noImsi is set, so TrialClickListener requires
 * a country choice.
 */
package com.quanorix.emswbe.activation.market;

import android.os.Bundle;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;

public class MarketTrialActivity extends ActivationActivity {

	Boolean noImsi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideUsername();
		hideKeyPass();
	}

	@Override
	public void onStart() {
		super.onStart();

		setHeader(R.string.ActivationTypeActivity_TrialHeader);

		myActivateButton.setText(R.string.ActivationButton_Trial);

		String simCountry = ActivationDataCollector.getCountryCode(getApplicationContext(), ActivationDataCollector
				.getSimOperator(getApplicationContext(), false), 1, 0);

		if (simCountry.contains("unknow")) {
			setVisibilitySpinner(true);
			noImsi = true;
		}

		setActivateButtonClickListener(new TrialClickListener(this));
		
		setActivityHandler(R.string.ActivationSucces_0);
		
	}
}

/*
 * Shows the activation menu: a header line describing the license and a list of options, each an
 * IssueItem that WebItemClickListener runs on tap. onCreate builds the adapter and reminder, and
 * leaves for the main screen when a settings flag is off. onStart picks the list from the license
 * state read from the application object or, when feature 3 is active, builds a reduced list
 * through activateRemoteAdmin. Each builder clears the shared adapter, refills it and sets it on
 * the ListView again.
 */
package com.quanorix.emswbe.activation.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.IssueAdapter;
import com.quanorix.emswbe.activation.IssueItem;
import com.quanorix.emswbe.activation.core.ActivationReminder;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.core.ActivationStatus;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.FinishableScreen;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.main.MainActivity;

import java.util.Date;

public class WebActivationActivity extends Activity 
					implements FinishableScreen {

	private ListView myListViewOptions;
	private TextView licenseInfo;
	/**
	 * The application object itself, which serves as the status provider for every license check
	 * here.
	 */
	private ActivationStatusProvider myLicenceState;
	/**
	 * Target of the remind-later item, added when the license will expire soon.
	 */
	private ActivationReminder myReminder;
	/**
	 * Application context, used for all resource lookups and cast back to EmsApplication to reach
	 * the stored state.
	 */
	private Context myContext;
	/**
	 * Package-private so WebItemClickListener can map a tapped position back to its item; cleared
	 * and refilled by each list builder.
	 */
	IssueAdapter myItemAdapter;

	/**
	 * Lets holders of this activity as a FinishableScreen close it; the activity is handed to
	 * ActivationReminder in onCreate.
	 */
	@Override
	public void finishMe() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activation_type_layout);
		myContext = this.getApplicationContext();
		licenseInfo = (TextView) findViewById(R.id.activation_Date);

		// The assignment compiles only because EmsApplication is an ActivationStatusProvider;
		// refresh is called once per creation, before onStart reads the state.
		myLicenceState = (EmsApplication) getApplication();
		if (myLicenceState != null) {
			myLicenceState.refresh();
		}

		myListViewOptions = (ListView) findViewById(R.id.listViewItemsToFix);
		AutoResizeTextView headerText = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
		headerText.setText(R.string.Activation_Menu_Header);
		myItemAdapter = new IssueAdapter(this);
		myReminder = new ActivationReminder(((EmsApplication) getApplication()), this, this);
		
		
		// With flag "1001f" off, the menu is skipped for MainActivity; calling finish inside
		// onCreate makes Android go straight to onDestroy, so onStart builds no list.
		boolean isOnline = ((EmsApplication)getApplication()).getSettings().getFlag("1001f");
		if( ! isOnline) {
			Intent startMainMenu = new Intent(this, MainActivity.class);
			startActivity(startMainMenu);
			finish();
		}

	}

	/**
	 * Not activated: four options, trial first, then registration, activation and buy now.
	 */
	private void notActivated() {
		licenseInfo.setText(myContext.getResources().getString(
				R.string.ActivationHeaderNotAct));
		myItemAdapter.clear();
		myItemAdapter.add(new IssueItem(myContext.getResources().getString(
				R.string.ActivationTypeActivity_Trial), myContext
				.getResources().getString(
						R.string.ActivationTypeActivity_TrialDesc),
				ActivateTrial.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Registration),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_RegistrationDesc),
						ActivateRegistration.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Activation),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_ActivationDesc),
						ActivateActivation.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_BuyNow),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_BuyNowDesc),
						BuyNowActivity.class));

		myListViewOptions.setAdapter(myItemAdapter);
	}

	/**
	 * Trial expired: registration, activation and buy now, with no trial; only the header text
	 * differs from expired.
	 */
	private void trialExpired() {

		myItemAdapter.clear();
		licenseInfo.setText(myContext.getResources().getString(
				R.string.ActivationHeaderTrialExpired));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Registration),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_RegistrationDesc),
						ActivateRegistration.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Activation),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_ActivationDesc),
						ActivateActivation.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_BuyNow),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_BuyNowDesc),
						BuyNowActivity.class));
		myListViewOptions.setAdapter(myItemAdapter);
	}

	/**
	 * Expired license: the header says so, and the options match trialExpired.
	 */
	private void expired() {

		licenseInfo.setText(myContext.getResources().getString(
				R.string.ActivationHeaderLicenseExpired));
		myItemAdapter.clear();
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Registration),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_RegistrationDesc),
						ActivateRegistration.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Activation),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_ActivationDesc),
						ActivateActivation.class));
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_BuyNow),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_BuyNowDesc),
						BuyNowActivity.class));

		myListViewOptions.setAdapter(myItemAdapter);
	}
	
	/**
	 * Reduced menu used when feature 3 is active. The header reflects the license state, and the
	 * only fixed option is activation, plus the remind-later item when due.
	 */
	private void activateRemoteAdmin() {
		
		try {
			// Relies on the application context being the EmsApplication instance.
			ActivationState state = ((EmsApplication) myContext).getStateObj();
		
			// Default text, kept for NotActivated, TrialExpired, any unlisted status, a null
			// state, or an active status without an expiry date.
			String statusText = myContext.getString(R.string.ActivationHeaderNotAct);
			if (state != null) {
				// The status comes from the provider; the state object only supplies the expiry
				// date.
				ActivationStatus status = myLicenceState.getState();
				switch (status) {
				case Active:
				case TrialWillExpire:
				case WillExpire:
					Date date = state.getExpirationDate();
					if (date != null) {
						// E.g. WillExpire with a date gives the license header, a newline, then
						// the date in GMT form.
						statusText = myContext.getString(R.string.ActivationHeaderLicense) + "\n" + date.toGMTString();
					} 
					break; 
					
				case Expired:
					statusText = myContext.getString(R.string.ActivationHeaderLicenseExpired);
					break;
				}
			}
			
			licenseInfo.setText(statusText);
		} catch (PasswordManagerException ex) {
        	if (LogFile.loggingEnabled) {
                ex.printStackTrace();
        	}
		}
		
		myItemAdapter.clear();
		myItemAdapter
				.add(new IssueItem(myContext.getResources().getString(
						R.string.ActivationTypeActivity_Activation),
						myContext
								.getResources()
								.getString(
										R.string.ActivationTypeActivity_ActivationDesc),
						ActivateActivation.class));

		// Both checks must pass before the remind-later item, backed by myReminder, is added.
		if (myLicenceState.willExpireSoon()) {
			if (myReminder.shouldRemind()) {
				myItemAdapter.add(new IssueItem(myContext
						.getString(R.string.ActivationExpire_RemindLater),
						myContext
								.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix),
						myReminder));
			}
		}
		
		myListViewOptions.setAdapter(myItemAdapter);
	}

	/**
	 * Used for Active, WillExpire and TrialWillExpire, but branches on the provider's trial and
	 * active checks rather than on that status; if neither holds, the list is left empty and the
	 * header unchanged.
	 */
	private void activated() {

		myItemAdapter.clear();
		// Trial is tested first, so a license that reports both gets the trial header.
		if (myLicenceState.isTrialLicense()) {
			try {
				ActivationState state = ((EmsApplication) myContext).getStateObj();
				if (state != null) {
					Date date = state.getExpirationDate();
					if (date != null) {
						// The newline is kept even without a date, so the header has the same
						// shape either way.
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n" + date.toGMTString());
					} else {
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n"); 		
					}
				} else {
					licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n"); 		
				}
			} catch (PasswordManagerException ex) {
            	if (LogFile.loggingEnabled) {
                    ex.printStackTrace();
            	}
			}
			

			myItemAdapter
					.add(new IssueItem(myContext.getResources().getString(
							R.string.ActivationTypeActivity_Registration),
							myContext
									.getResources()
									.getString(
											R.string.ActivationTypeActivity_RegistrationDesc),
							ActivateRegistration.class));
			myItemAdapter
					.add(new IssueItem(myContext.getResources().getString(
							R.string.ActivationTypeActivity_Activation),
							myContext
									.getResources()
									.getString(
											R.string.ActivationTypeActivity_ActivationDesc),
							ActivateActivation.class));
			myItemAdapter
					.add(new IssueItem(myContext.getResources().getString(
							R.string.ActivationTypeActivity_BuyNow),
							myContext
									.getResources()
									.getString(
											R.string.ActivationTypeActivity_BuyNowDesc),
							BuyNowActivity.class));

			// Remind-later goes last, after the three fixed options.
			if (myLicenceState.willExpireSoon()) {
				if (myReminder.shouldRemind()) {
					myItemAdapter
							.add(new IssueItem(
									myContext
											.getString(R.string.ActivationExpire_RemindLater),
									myContext
											.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix),
									myReminder));
				}
			}
		} else if (myLicenceState.isLicenseActive()) {
			try {
				ActivationState state = ((EmsApplication) myContext).getStateObj();
				if (state != null) {
					Date date = state.getExpirationDate();
					if (date != null) {
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n" + date.toGMTString());
					} else {
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n"); 		
					}
				} else {
					licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n"); 		
				}
			} catch (PasswordManagerException ex) {
            	if (LogFile.loggingEnabled) {
                    ex.printStackTrace();
            	}
			}
			
			
			myItemAdapter
					.add(new IssueItem(myContext.getResources().getString(
							R.string.ActivationTypeActivity_Registration),
							myContext
									.getResources()
									.getString(
											R.string.ActivationTypeActivity_RegistrationDesc),
							ActivateRegistration.class));
			myItemAdapter
					.add(new IssueItem(myContext.getResources().getString(
							R.string.ActivationTypeActivity_Activation),
							myContext
									.getResources()
									.getString(
											R.string.ActivationTypeActivity_ActivationDesc),
							ActivateActivation.class));
			myItemAdapter
					.add(new IssueItem(myContext.getResources().getString(
							R.string.ActivationTypeActivity_BuyNow),
							myContext
									.getResources()
									.getString(
											R.string.ActivationTypeActivity_BuyNowDesc),
							BuyNowActivity.class));

			if (myLicenceState.willExpireSoon()) {
				if (myReminder.shouldRemind()) {
					myItemAdapter
							.add(new IssueItem(
									myContext
											.getString(R.string.ActivationExpire_RemindLater),
									myContext
											.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix),

									myReminder));
				}
			}
		}
		myListViewOptions.setAdapter(myItemAdapter);

	}

	@Override
	public void onStart() {
		super.onStart();
		
		
		// Feature 3 overrides the license-state switch entirely.
		if ( FeatureChecker.isFeatureActive(3) ) {
			activateRemoteAdmin();
			
		} else {

			// Runs on every start, so returning from a sub-screen rebuilds the list; a status not
			// listed here leaves the previous list in place.
			switch (myLicenceState.getState()) {
			case Active:
			case WillExpire:
			case TrialWillExpire:
				activated();
				break;
	
			case TrialExpired:
				trialExpired();
				break;
	
			case NotActivated:
				notActivated();
				break;
			case Expired:
				expired();
				break;
			}

		}
		
		
		// A new listener is attached each start; it reads myItemAdapter at click time.
		myListViewOptions.setOnItemClickListener(new WebItemClickListener(this));	
		
	}

}

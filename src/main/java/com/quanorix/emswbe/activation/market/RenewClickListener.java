/*
 * Validates the renewal form and starts the server step of a market renewal. An empty user name or
 * password, a user name containing TRIAL in any case, or settings flag 10029 each stop with an
 * error dialog. Otherwise the credentials are encoded as UTF-16, stripped of the byte order mark,
 * passed through IceEncrypt, Base64-encoded and attached to an ActivationRequest sent with code 2.
 * The arrays stay on the activity for RenewPurchaseObserver.
 */
package com.quanorix.emswbe.activation.market;

import android.util.Base64;
import android.view.View;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;

import java.io.UnsupportedEncodingException;

class RenewClickListener implements View.OnClickListener {

	final MarketRenewActivity activity;

	RenewClickListener(MarketRenewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (!activity.checkDataUsername()) {
			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_UserName_Error);
		} else if (!activity.checkDataPass()) {
			activity
					.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Password_EmptyPassword_Dialog_Title);
		} else {
			activity.username = activity.getUsername();

			// toUpperCase makes the check case-insensitive: "trial", "Trial" and "myTRIAL" all end
			// in error 513.
			if (activity.username.toUpperCase().contains("TRIAL")) {

				activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title) + " 513",
						activity.getString(R.string.ActivationError_09));

			} else {

				if (((EmsApplication) activity.getApplicationContext()).getSettings().getFlag(
						"10029")) {

					activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title),
							activity.getResources().getString(R.string.ActivationErrorMarket_01));

				} else {

					activity.password = activity.getKeyPass();

					activity.showProgressDialog(R.string.Activation_Activate_InProgress);

					ActivationRequest request = ActivationInfoCollector.createInfo(activity);

					try {
						activity.myActivateButton.setEnabled(false);

						// Java's UTF-16 encoder writes big-endian with a leading FE FF mark, so
						// "ab" becomes 6 bytes: FE FF 00 61 00 62.
						byte[] serialNumUsername = activity.username.getBytes("UTF-16"); 
						byte[] serialNumPassword = activity.password.getBytes("UTF-16");

						// skip the two-byte UTF-16 byte order mark
						activity._serialFinalUsername = new byte[serialNumUsername.length - 2];
						activity._serialFinalPassword = new byte[serialNumPassword.length - 2];

						// Copying from index 2 drops the mark; for "ab" the 4 bytes 00 61 00 62
						// remain.
						System.arraycopy(serialNumUsername, 2, activity._serialFinalUsername, 0, activity._serialFinalUsername.length);
						System.arraycopy(serialNumPassword, 2, activity._serialFinalPassword, 0, activity._serialFinalPassword.length);

						// IceEncrypt is given each whole array, and the arrays are then
						// Base64-encoded here and again in RenewPurchaseObserver.
						ActivationWrappers.IceEncrypt(activity._serialFinalUsername, 0, activity._serialFinalUsername.length);
						ActivationWrappers.IceEncrypt(activity._serialFinalPassword, 0, activity._serialFinalPassword.length);

						
						// NO_WRAP keeps each encoded value on a single line with no line breaks.
						String encodedLicense1 = Base64.encodeToString(activity._serialFinalUsername, Base64.NO_WRAP);
						String encodedLicense2 = Base64.encodeToString(activity._serialFinalPassword, Base64.NO_WRAP);

						request.setLicenseUsername(encodedLicense1);
						request.setLicensePassword(encodedLicense2);

						// Sends with the reporting variant; RenewHandler receives the resulting
						// code.
						activity.myActivator.activateAsyncReportingCode(2, request);
					} catch (UnsupportedEncodingException e) {
						if (LogFile.loggingEnabled) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}
}

/*
 * Runs when the activate button is tapped. If the username or the password check fails, it shows
 * an error dialog for the first one that fails. Otherwise it shows a progress dialog and builds an
 * activation request from the activity. It adds the license credentials to that request, disables
 * the button and starts activation asynchronously. Each credential is turned into UTF-16 bytes,
 * its leading two-byte byte-order mark is dropped, the buffer is passed to the native ICE wrapper,
 * and the result is Base64-encoded without line wrapping.
 */
package com.quanorix.emswbe.activation.web;

import android.util.Base64;
import android.view.View;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;

import java.io.UnsupportedEncodingException;

class ActivateClickListener implements View.OnClickListener {
	final ActivateActivation activity;

	ActivateClickListener(ActivateActivation parActivity) {
		this.activity = parActivity;
	}

	@Override
	public void onClick(View theView) {
		if (!activity.checkDataUsername()) {
			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
					R.string.FeedBack_UserName_Error);
		} else if (!activity.checkDataPass()) {
			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
					R.string.Password_EmptyPassword_Dialog_Title);
		} else {
			activity.showProgressDialog(R.string.Activation_Activate_InProgress);

			ActivationRequest activationRequest = ActivationInfoCollector
					.createInfo(activity);

			String username;
			String pass;

			username = activity.getUsername();
			pass = activity.getKeyPass();

			// encrypting username and password using ICE
			try {
				byte[] bUsername = username.getBytes("UTF-16");
				byte[] bPass = pass.getBytes("UTF-16");

				// Java's "UTF-16" encoder puts a two-byte byte-order mark before the big-endian
				// text, so "ab" gives 6 bytes and only the last 4 are copied.
				byte[] bUsernameWithoutBOM = new byte[bUsername.length - 2];
				byte[] bPassWithoutBOM = new byte[bPass.length - 2];

				System.arraycopy(bUsername, 2, bUsernameWithoutBOM, 0,
						bUsernameWithoutBOM.length);
				System
						.arraycopy(bPass, 2, bPassWithoutBOM, 0,
								bPassWithoutBOM.length);

				// The return value is not used, and these same arrays are Base64-encoded below, so
				// the wrapper has to encrypt them in place.
				ActivationWrappers.IceEncrypt(bUsernameWithoutBOM, 0,
						bUsernameWithoutBOM.length);

				ActivationWrappers.IceEncrypt(bPassWithoutBOM, 0,
						bPassWithoutBOM.length);
				activationRequest.setLicenseUsername(Base64.encodeToString(
						bUsernameWithoutBOM, Base64.NO_WRAP));
				activationRequest.setLicensePassword(Base64.encodeToString(
						bPassWithoutBOM, Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {
				if (LogFile.loggingEnabled)
					e.printStackTrace();
			}

			// The button is disabled before the asynchronous call starts, so another tap cannot
			// start a second activation while this one is running.
			activity.myActivateButton.setEnabled(false);
			activity.myActivator.activateAsync(2,
					activationRequest);
		}

	}


}

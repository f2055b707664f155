/*
 * Validates the renewal form, then builds an activation request whose license user name and
 * password are UTF-16 bytes passed through IceEncrypt and Base64-encoded, and starts it
 * asynchronously.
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

class RenewClickListener implements android.view.View.OnClickListener {
	final RenewActivity renewActivity;
	
	RenewClickListener(RenewActivity activity) {
		renewActivity = activity;
	}

	@Override
	public void onClick(View v) {
		
		if (!renewActivity.checkDataUsername()) {
			renewActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_UserName_Error);
		} else if (!renewActivity.checkDataPass()) {
			renewActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Password_EmptyPassword_Dialog_Title);
		} else if (renewActivity.myEmail.getText().toString().length() < 1) {	
			renewActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);   
		} else {
			renewActivity.showProgressDialog(R.string.Activation_Activate_InProgress);
			ActivationRequest request = ActivationInfoCollector.createInfo(renewActivity);
			request.setEmailAddress(renewActivity.getEmail());		
			
			String username = renewActivity.getUsername();
			String password = renewActivity.getKeyPass();
			try {
				// Java's UTF-16 encoder puts a two-byte byte-order mark before big-endian data:
				// "ab" gives 6 bytes, and the copies below keep the last 4.
				byte[] unicode = username.getBytes("UTF-16");						
				byte[] passUnicode = password.getBytes("UTF-16");	
				
				// hack - remove endianess info
				byte[] nw = new byte[unicode.length - 2];
				byte[] nwPass = new byte[passUnicode.length -2];
				System.arraycopy(unicode, 2, nw, 0, nw.length);
				System.arraycopy(passUnicode, 2, nwPass, 0, nwPass.length);
				
				
				// Each array is passed whole, offset 0 and full length, and the same arrays are
				// what get encoded below.
				ActivationWrappers.IceEncrypt(nw, 0, nw.length);
				ActivationWrappers.IceEncrypt(nwPass, 0, nwPass.length);
				
				// Flag 2 is Base64.NO_WRAP, so the text has no line breaks.
				request.setLicenseUsername(Base64.encodeToString(nw, 2));
				request.setLicensePassword(Base64.encodeToString(nwPass, 2));
			} catch (UnsupportedEncodingException e1) {
				if (LogFile.loggingEnabled) {
					e1.printStackTrace();
				}
			}
			
			renewActivity.myActivateButton.setEnabled(false);
			renewActivity.myActivator.activateAsync(3, request);
		}
	}			
}

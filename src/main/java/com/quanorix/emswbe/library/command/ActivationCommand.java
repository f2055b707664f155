/*
 * Runs one license activation attempt and reports its outcome as an integer code. execute collects
 * device info into an ActivationRequest and picks an activation mode from which feature flag is
 * active and from commandType. For commandType 1 it also adds the stored user name and password,
 * after encoding, encrypting and Base64-encoding them. A retryable result becomes -1; any other
 * result sets setting "10028" to false and is kept as it is. Callers read that code through
 * getArgument after execute, while getId and setId only store the command id.
 */
package com.quanorix.emswbe.library.command;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationException;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.activation.core.ActivationRunner;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;
import com.quanorix.emswbe.settings.Preferences;

import java.io.UnsupportedEncodingException;

public class ActivationCommand implements Command {

	Preferences settings;
	/**
	 * Outcome code handed out by getArgument; holds -57005 from construction until execute assigns
	 * it.
	 */
	int errorCode;
	/**
	 * Holds the command id, not a result; getId and setId read and write it.
	 */
	int resultCode;
	/**
	 * Only ever set to null, so getResult returns null and the outcome travels through errorCode
	 * instead.
	 */
	CommandResult result;
	Application application;
	/**
	 * 1 sends the stored credentials with mode 2; any other value uses the feature-specific mode
	 * passed to activate.
	 */
	int commandType;

	public ActivationCommand(Application app, int commandType) {
		application = app;
		// Requires app to be an EmsApplication; otherwise the cast throws ClassCastException at
		// construction.
		settings = ((EmsApplication) application).getSettings();
		errorCode = -57005;
		result = null;
		this.commandType = commandType;
	}

	@Override
	public int getId() {
		return resultCode;
	}

	@Override
	public void setId(int id) {
		resultCode = id;
	}

	@Override
	public void setArgument(Object arg) {
	}

	@Override
	public Object getArgument() {
		// Returns errorCode boxed as an Integer, so it is meaningful only once execute has run.
		return errorCode;
	}

	@Override
	public void execute() {
		if (LogFile.loggingEnabled) {
			Log.i("Ems",
					"-------------------------Starting to execute a command : "
							+ this.toString());
		}
		ActivationRequest ActivationInfo;
		ActivationInfo = ActivationInfoCollector.createInfo(application
				.getApplicationContext());
		// Stays 1 when neither feature is active, when the license or credentials are missing, or
		// when a caught exception skips the activate call.
		int myResult = 1;
		ActivationRunner activate = new ActivationRunner(null, application);
		// Feature 1 is checked first; the feature-2 branch runs only when feature 1 is not active.
		if (FeatureChecker.isFeatureActive(1)) {
			if (commandType == 1) {
				String userName;
				String password;
				try {
					userName = ((EmsApplication) application).getStateObj()
							.getUserName();
					password = ((EmsApplication) application).getStateObj()
							.getPassword();
					// All three must hold: an existing license and a non-blank user name and
					// password; otherwise no request is sent.
					if (ActivationState.licenseExists(application
							.getApplicationContext())
							&& !Tools.isBlank(userName)
							&& !Tools.isBlank(password)) {
						// credentials are sent as UTF-16 without the 2-byte
						// byte order mark, ICE-encrypted and Base64-encoded
						byte[] utf16alt = userName.getBytes("UTF-16");
						byte[] pswd16alt = password.getBytes("UTF-16");

						// Java's UTF-16 encoder puts a 2-byte marker before the text, so each copy
						// is two bytes shorter; for example, "ab" gives 6 bytes and 4 are copied.
						byte[] utf16FstField = new byte[utf16alt.length - 2];
						byte[] pwd16FstField = new byte[pswd16alt.length - 2];

						System.arraycopy(utf16alt, 2, utf16FstField, 0,
								utf16FstField.length);
						System.arraycopy(pswd16alt, 2, pwd16FstField, 0,
								pwd16FstField.length);
						ActivationWrappers.IceEncrypt(utf16FstField, 0,
								utf16FstField.length);
						ActivationWrappers.IceEncrypt(pwd16FstField, 0,
								pwd16FstField.length);

						// NO_WRAP keeps each Base64 string free of line breaks.
						ActivationInfo.setLicenseUsername(Base64.encodeToString(
								utf16FstField, Base64.NO_WRAP));
						ActivationInfo.setLicensePassword(Base64.encodeToString(
								pwd16FstField, Base64.NO_WRAP));
						// Mode 2 is used for the credential request in both feature branches.
						myResult = activate.activate(2, ActivationInfo);
					} else {
						myResult = 1;
					}
				} catch (UnsupportedEncodingException e) {
					if (LogFile.loggingEnabled) {
						e.printStackTrace();
					}
				} catch (PasswordManagerException e) {
					if (LogFile.loggingEnabled) {
						e.printStackTrace();
					}
				}
			} else {
				// Without credentials, feature 1 uses mode 5; the feature-2 branch uses mode 7
				// instead.
				myResult = activate.activate(5, ActivationInfo);
			}
		} else if (FeatureChecker.isFeatureActive(2)) {
			if (commandType == 1) {
				String userName;
				String password;
				try {
					userName = ((EmsApplication) application).getStateObj()
							.getUserName();
					password = ((EmsApplication) application).getStateObj()
							.getPassword();
					if (ActivationState.licenseExists(application
							.getApplicationContext())
							&& !Tools.isBlank(userName)
							&& !Tools.isBlank(password)) {
						byte[] utf16alt = userName.getBytes("UTF-16");
						byte[] pswd16alt = password.getBytes("UTF-16");

						byte[] utf16FstField = new byte[utf16alt.length - 2];
						byte[] pwd16FstField = new byte[pswd16alt.length - 2];

						System.arraycopy(utf16alt, 2, utf16FstField, 0,
								utf16FstField.length);
						System.arraycopy(pswd16alt, 2, pwd16FstField, 0,
								pwd16FstField.length);
						ActivationWrappers.IceEncrypt(utf16FstField, 0,
								utf16FstField.length);
						ActivationWrappers.IceEncrypt(pwd16FstField, 0,
								pwd16FstField.length);

						ActivationInfo.setLicenseUsername(Base64.encodeToString(
								utf16FstField, Base64.NO_WRAP));
						ActivationInfo.setLicensePassword(Base64.encodeToString(
								pwd16FstField, Base64.NO_WRAP));
						// This branch has no else, but myResult already holds 1, so the outcome
						// matches the feature-1 branch.
						myResult = activate.activate(2, ActivationInfo);
					}
				} catch (UnsupportedEncodingException e) {
					if (LogFile.loggingEnabled) {
						e.printStackTrace();
					}
				} catch (PasswordManagerException e) {
					if (LogFile.loggingEnabled) {
						e.printStackTrace();
					}
				}
			} else {
				myResult = activate.activate(7, ActivationInfo);
			}
		}

		// Retryable results set -1 and leave setting "10028" untouched; every other result,
		// success included, sets it to false.
		if (ActivationException.isRetryableError(myResult)) {
			errorCode = -1;
		} else {
			settings.setBoolean("10028", false);
			// Both branches end with errorCode equal to myResult.
			if (myResult == 0) {
				errorCode = 0;
			} else {
				errorCode = myResult;
			}
		}
		// The log entry is sent on every run, whatever the outcome, with the raw result appended.
		ProtectionFlags.getInstance().sendLog(
				32,
				0,
				50331904,
				"MainActivity.onResume().Thread.run() == myStateResult.getErrorCode() = "
						+ myResult);
	}

	@Override
	public CommandResult getResult() {
		return result;
	}

}

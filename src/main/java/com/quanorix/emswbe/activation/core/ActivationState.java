/*
 * Holds the raw license bytes and checks them through the native
 * ActivationWrappers.CheckActivationCode call. The bytes are stored DES-encrypted by DesIO in the
 * app's private file sysengine.dat and travel in a Parcel as a plain byte array. Before any check,
 * init must fill myParams with the license bytes, the device id and the build number; the checks
 * throw PasswordManagerException if init has not run. Expiry times in myParams are treated as
 * seconds since the epoch.
 */
package com.quanorix.emswbe.activation.core;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.jniwrappers.QuarantineEntry;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ActivationState implements Parcelable {

	/** Debug message variable. */
	private static final boolean bLocDbgMsg = false;

	/// Only the first 8 bytes of KEY are used by DES
	private static final String KEY = "ACTIVATION_KEY_PLACEHOLDER";

	private static final String FILE_NAME = "sysengine.dat";

	private static final String TRIAL_LICENCE = "TRIAL";

	/**
	 * Set only by saveToFile; loadFromFile uses its own local DesIO.
	 */
	DesIO myDesIO;
	/**
	 * Null until init runs, which is exactly what isInited reports.
	 */
	QuarantineEntry myParams;
	byte[] myData;

	public ActivationState() {
		super();
		myParams = null;
		myData = null;
	}

	/**
	 * Only the license bytes are read back, so a state rebuilt from a Parcel must run init again
	 * before it is checked.
	 */
	public ActivationState(Parcel in) {
		this();
		myData = in.createByteArray();
	}

	public ActivationState(byte[] data) {
		super();
		myData = data;
		myParams = null;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public int getErrorCode() {
		// Gives 0 when init has not run, so a 0 here does not by itself show a valid license.
		return (myParams == null ? 0 : ActivationWrappers.CheckActivationCode(myParams));
	}


	
	/**
	 * Return expiration date
	 * 
	 * @return expiration date. Return null if license is invalid
	 */
	public Date getExpirationDate() throws PasswordManagerException {
		if (myParams == null) throw new PasswordManagerException("ActivationState object not initialized. Call init() first.");
		// A negative check result means no date; fileTimeValue is in seconds, hence the factor of
		// 1000.
		return (ActivationWrappers.CheckActivationCode(myParams) < 0 ? null : new Date(1000L * myParams.fileTimeValue));
	}


	/**
	 * Return the corresponding password
	 * 
	 * @return password. Return null if license is invalid
	 */
	public String getPassword() throws PasswordManagerException {
		String retVal = null;
		if (myData != null) {
			if (myParams == null) throw new PasswordManagerException("ActivationState object not initialized. Call init() first.");
			ActivationWrappers.CheckActivationCode(myParams);
			// destPath is read only after CheckActivationCode has run on myParams. It is split on
			// ':', with the user name as the first piece and the password as the second.
			String accName = myParams.destPath;
			if (accName != null) {
				String[] tmp = accName.split(":");
				retVal = tmp[1];
			}
		}
		return retVal;
	}

	/**
	 * Return the corresponding username
	 * 
	 * @return username. Return null if license is invalid
	 */
	public String getUserName() throws PasswordManagerException {
		String retVal = null;
		if (myData != null) {
			if (myParams == null) throw new PasswordManagerException("ActivationState object not initialized. Call init() first.");
			ActivationWrappers.CheckActivationCode(myParams);
			String accName = myParams.destPath;
			if (accName != null) {
				String[] tmp = accName.split(":");
				retVal = tmp[0];
			}
		}
		return retVal;
	}



	public void init(String deviceIdString) {
		// init identification parameters
		myParams = new QuarantineEntry();
		// init accepts a state without license bytes, leaving fileData null and the size at -1.
		if (myData != null) {
			myParams.fileData     = myData;     // license data
			myParams.fileDataSize = myData.length; // license data size
		} else {
			myParams.fileData     = null;     // license data
			myParams.fileDataSize = -1; // license data size
		}
		// The device id string is converted with the platform default charset.
		myParams.nameData     = deviceIdString.getBytes();
		myParams.nameDataSize = myParams.nameData.length;

		myParams.srcPath      = String.valueOf(Tools.getBuildNumber()) ;
	}

	public boolean isActive() throws PasswordManagerException {
		boolean retVal = false;
		int errCode   = 0;

		if (myData != null) {
			if (myParams == null) throw new PasswordManagerException("ActivationState object not initialized. Call init() first.");
			if (myParams.fileData != null) {
				errCode = ActivationWrappers.CheckActivationCode(myParams);
				if (errCode == 0) {
					// A code of 0 is not enough on its own; the expiry must also be in the future.
					// For example, fileTimeValue 2,000,000 stays active while the clock reads
					// below 2,000,000,000 ms.
					if (myParams.fileTimeValue*1000L > System.currentTimeMillis() ) {
						retVal = true;
					}
				}
			}
		}

		return retVal;
	}
	
	public boolean isInited() {
		return myParams != null;
	}

	public boolean isTrialLicense() throws PasswordManagerException {
		boolean retVal = false; 
		if (myData != null) {
			if (myParams == null) throw new PasswordManagerException("ActivationState object not initialized. Call init() first.");
			String username = getUserName();
			if (username != null && username.length() > 0) {
				// Only the first five characters, the length of "TRIAL", are compared, so
				// "TRIAL-1234" counts as a trial while an empty or null name does not.
				username = username.substring(0, TRIAL_LICENCE.length());
			}
			retVal = TRIAL_LICENCE.equals(username);
		}
		return retVal;
	}

	public static ActivationState loadFromFile(Context context) {
		// Any failure, such as a missing file or a failed init, makes the result null; the finally
		// block closes the input stream either way.
		ActivationState ret = new ActivationState();
		InputStream is = null;
		try {
			DesIO myDesIO = new DesIO(KEY);
			is = context.openFileInput(FILE_NAME);
			ret.myData = myDesIO.decryptToBytes(is);
			ret.init(Tools.getDeviceId(context, false));
		} catch (Exception e) {
			ret = null;
			if (LogFile.loggingEnabled) {
				e.printStackTrace();
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					if (LogFile.loggingEnabled) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	public void debugDump() {
		// Writes the decrypted license bytes as they are to dump_file.txt on external storage, and
		// only when logging is enabled.
		if (LogFile.loggingEnabled) {
			OutputStream os = null;
			try {
				os = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/dump_file.txt"));
				os.write(myData);
				os.close();
			} catch (Exception e) {
				if (LogFile.loggingEnabled) {
					e.printStackTrace();
				}
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						if (LogFile.loggingEnabled) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public boolean saveToFile (Context context) {
		boolean success = false;
		try {
			// Replaces the private file with myData encrypted; FileNotFoundException or
			// IOException is logged and gives false.
			myDesIO = new DesIO(KEY);
			OutputStream os = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			myDesIO.encrypt(myData, os);
			os.close();
			success = true;
		} catch (FileNotFoundException e) {
			if (LogFile.loggingEnabled) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (LogFile.loggingEnabled) {
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// myParams is not written; see the Parcel constructor.
		dest.writeByteArray(myData);
	}

	public static final Parcelable.Creator CREATOR = new ActivationStateCreator();

	public boolean willExpireSoon () throws PasswordManagerException {
		boolean ret = false;
		if (myData != null) {
			if (myParams == null) throw new PasswordManagerException("ActivationState object not initialized. Call init() first.");
			if (myParams.fileData != null) {
				int errCode = ActivationWrappers.CheckActivationCode(myParams);
				if (errCode == 0) {
					// Near expiry means the expiry falls within the license level, counted in
					// days, from now: with 7 days and now at 1,000,000 s, any expiry up to
					// 1,604,800 s counts. A license already past expiry also counts, which is why
					// ActivationChecker checks isActive first.
					if ( (System.currentTimeMillis() / 1000) + (Tools.getLicenseLevel(this) * 24 * 3600) >= myParams.fileTimeValue ) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	public static boolean licenseExists(Context context) {
		// The same directory that openFileInput and openFileOutput use for FILE_NAME.
		File f = new File(context.getFilesDir() + "/" + FILE_NAME);
		return f.exists();
	}


	public static boolean deleteLicense(Context context) {
		boolean retVal = false;
		try {
			File f = new File(context.getFilesDir() + "/" + FILE_NAME);
			// True means the file existed before delete was called.
			if (f.exists()) {
				f.delete();
				retVal = true;
			}
		} catch (Exception e) {
			retVal = false;
		}
		return retVal;
	}
}

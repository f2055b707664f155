package com.quanorix.emswbe.update.virusdb;

import android.content.Context;

import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.update.action.ActionExecutionException;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadAction extends UpdateAction {
	final String authHeader = "Authorization";
	final String authRequiredText = "Required";
	FileOutputStream outputStream;
	int attempts = 0;
	int bytesWritten = 0;
	Context context;

	public DownloadAction(Context context) {
		this.context = context;
	}

	/**
	 * Check integrity of downloaded database file using SDK function
	 * 
	 * @param file
	 *            File parameter containing downloaded database file
	 * @return true if download was successful
	 */
	private boolean isValidDb(File file) {
		boolean dbIntegrityCheck = false;

		byte dbPath[] = file.getAbsolutePath().getBytes();
		byte integrityCheckHash[] = new byte[1024];
		int integrityCheckHashSize[] = new int[] { integrityCheckHash.length };

		if (0 == ScannerWrappers.CheckDBIntegrity(dbPath, 1165190516,
				integrityCheckHash, integrityCheckHashSize)) {
			dbIntegrityCheck = true;
		}

		return dbIntegrityCheck;
	}

	/**
	 * Stores the downloaded data in "esetav_ad.up3" in the application internal storage and checks its integrity
	 * 
	 * @param arg
	 *            DownloadRequest with BufferedInputStream reference, being the remote file from the server
	 * @return Downloaded file in case of success, null in case of failure
	 * @throws ActionExecutionException
	 */
	public File download(DownloadRequest arg) throws ActionExecutionException {
		File result = null;

		if (arg == null || arg.stream == null) {
			return result;
		}

		try {
			outputStream = context.openFileOutput("esetav_ad.up3", 0);
			byte[] buffer = new byte[1024];
			int written;
			int lastRead = 0;
			while ((written = arg.stream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, written);
				lastRead = written;
			}

			outputStream.close();
			arg.stream.close();
			result = new File(context.getFilesDir(), "esetav_ad.up3");
			if (isValidDb(result)) {
				return result;
			} else {
				String bufContent = new String(buffer, 0, lastRead);
				if (bufContent.contains(authHeader) && bufContent.contains(authRequiredText)) {
					ProtectionFlags.getInstance().sendLog(
							16,
							Integer.MIN_VALUE,
							50332672,
							"ActionVersionCheck.execute() == Authentification has failed!");
					errorCode = 507;
				} else {
					errorCode = -4;
				}
				result = null;
			}
		} catch (Exception e) {
			throw new ActionExecutionException(this);
		}
		return result;
	}

	@Override
	public Object execute(Object arg) throws ActionExecutionException {
		return download((DownloadRequest) arg);
	}

	@Override
	public void revert() {
		try {
			outputStream.close();
			context.deleteFile("esetav_ad.up3");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

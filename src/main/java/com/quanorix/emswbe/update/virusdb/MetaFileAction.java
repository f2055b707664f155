/*
 * Downloads the metafile from the fixed MOBILE_DB_META_URL and compares the version it advertises
 * with the loaded database. fetchDbUrl returns the database download URL only when a database is
 * open and its low 16 version bits are below the remote version. Otherwise it returns null, with
 * errorCode 0 when no newer version applies and 506 when the metafile could not be parsed.
 * Connection errors set 506 and throw, and there is nothing to revert.
 */
package com.quanorix.emswbe.update.virusdb;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers.DbHeader;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handles process, checking the remote version of the virus database. User can
 * get the information by calling action's execute method
 */
public class MetaFileAction extends UpdateAction {

	public final static String MOBILE_DB_META_URL = "http://updates.example"
			+ "/mobile/ad/update.ver";

	public final static String METAFILE_SERVER = "http://updates.example";

	/**
	 * Reads the whole stream in 1024-byte chunks into memory and closes it; an empty body or a
	 * logged read error yields null rather than an exception.
	 */
	private MetaFile readMetaFile(BufferedInputStream in) {
		MetaFile meta = null;
		byte[] data = new byte[1024];
		if (in != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len;
				while ((len = in.read(data)) != -1) {
					out.write(data, 0, len);
				}
				byte[] read = out.toByteArray();
				in.close();
				if (read.length > 0) {
					meta = MetaFile.parse(read, MOBILE_DB_META_URL);
				}
			} catch (IOException ex) {
				ProtectionFlags.getInstance().sendLog(256, Integer.MIN_VALUE, 50332672,
						"ActionGetMetaFile.readMetaFile() += An Exception has been thrown");
				ProtectionFlags.getInstance().sendLog(
						256,
						Integer.MIN_VALUE,
						50332672,
						"ActionGetMetaFile.readMetaFile()() == Exception message:" + ex.getMessage());
				if (LogFile.loggingEnabled) {
					ex.printStackTrace();
				}
			}
		}
		return meta;
	}

	/**
	 * MalformedURLException is swallowed, so a null here is what makes fetchDbUrl fail with 506.
	 */
	private URL defaultMetaUrl() {
		URL result = null;
		try {
			result = new URL(MOBILE_DB_META_URL);
		} catch (MalformedURLException ex) {
		}
		return result;
	}

	@Override
	public Object execute(Object arg) throws ActionExecutionException {
		return fetchDbUrl((EmptyArg) arg);
	}

	public URL fetchDbUrl(EmptyArg arg) throws ActionExecutionException {
		URL url = defaultMetaUrl(); // za predpokladu, ze sa vrati default URL
		if (url == null) {
			errorCode = 506;
			throw new ActionExecutionException(this);
		}

		try {
			// The system property is process-wide, while the 60000 ms connect and read timeouts
			// apply to this connection only.
			System.setProperty("sun.net.client.defaultReadTimeout", "6000");
			URLConnection con = url.openConnection();
			con.setConnectTimeout(60000);
			con.setReadTimeout(60000);
			InputStream in = con.getInputStream();
			BufferedInputStream bufferedIn = new BufferedInputStream(in);
			MetaFile metaFile = readMetaFile(bufferedIn);

			if (metaFile != null) {

				DbHeader dbHeader = ScannerWrappers.getDbHeader();
				// For example, a local dbVersion of 0x00010100 compares as 256, so a metafile
				// version of 300 returns the download URL, while 256 or less falls to the else
				// branch.
				if (0 == ScannerWrappers.IsVirusDbOpened(dbHeader)
						&& (dbHeader.dbVersion & 0xFFFF) < metaFile.getVersion()) {
					bufferedIn.close();
					return metaFile.getUrl();
				} else { // invalid update, vrateny je aktualny
					in.close();
					bufferedIn.close();
					// Zero marks that no update is needed, which callers treat as success when the
					// returned URL is null.
					errorCode = 0;
				}

			} else {
				// ERROR
				in.close();
				bufferedIn.close();
				errorCode = 506;
				return null;
			}

		} catch (Exception ex) {
			errorCode = 506;
			ProtectionFlags.getInstance().sendLog(256, Integer.MIN_VALUE, 50332672,
					"ActionGetMetaFile.execute() += An Exception has been thrown");
			ProtectionFlags.getInstance().sendLog(
					256,
					Integer.MIN_VALUE,
					50332672,
					"ActionGetMetaFile.execute() == Exception message:" + ex.getMessage());

			throw new ActionExecutionException(this);

		}
		return null;
	}

	@Override
	public void revert() {
		// No need to implement - nothing to reverse.
	}
}

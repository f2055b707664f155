/*
 * Opens the HTTP download of a new virus database. It sends a GET with a Basic Authorization
 * header built from the request's username and password, plus a User-Agent describing the device
 * and database, then returns the response body wrapped in a BufferedInputStream. Both the raw and
 * the buffered stream are kept in fields so revert can close them after a later step fails.
 * Missing request data yields null, and any failure while connecting sets error code 508 and
 * throws.
 */
package com.quanorix.emswbe.update.virusdb;

import android.content.Context;
import android.os.Build;

import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers.DbHeader;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpStreamAction extends UpdateAction {
	private final String userAgentHeader = "User-Agent";
	private InputStream responseStream;
	private BufferedInputStream bufferedStream;
	private final Context context;

	public HttpStreamAction(Context context) {
		this.context = context;
	}

	/**
	 * The PCODE field is filled from the fixed numbers 710 and 0, giving "710.0.0"; TDB shows -1
	 * when no database is open.
	 */
	private String buildUserAgent() {
		return String.format("EMS Update (Android; U; 32bit; TDB %d; " + "BPC %s; " + "OSR %s; " + "APP ems; " + "PLOC %s; "
				+ "BEO %d; "
				+ "HWF: %s; " + "PCODE %d.%d.0)", getDbVersion(),
				Tools.getSoftwareVersion(context), getOsRelease(),
				ActivationDataCollector.getCountryCode(context,
						ActivationDataCollector.getImsi(context, false), 1, 0), Tools.getCrackResult(context), Tools
						.getDeviceId(context, true), 710,
				0).toString();
	}

	private Object getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the low 16 bits of the loaded database version, or -1 when IsVirusDbOpened reports a
	 * nonzero status; for example a dbVersion of 0x00021234 gives 0x1234, which is 4660.
	 */
	private int getDbVersion() {
		DbHeader h = ScannerWrappers.getDbHeader();

		if (0 == ScannerWrappers.IsVirusDbOpened(h)) {
			return h.dbVersion & 0xFFFF;
		} else {
			return -1;
		}
	}

	public BufferedInputStream openStream(StreamRequest arg) throws ActionExecutionException {
		// Any missing field returns null without throwing or setting errorCode, so the caller then
		// passes a null stream on.
		if (arg == null || arg.url == null || arg.username == null || arg.password == null) {
			return null;
		}

		BufferedInputStream bufferedStream = null;

		try {
			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionCreateStream.execute() += entering method");

			// set http agent
			System.setProperty("http.agent", "");

			HttpClient client = new DefaultHttpClient();

			HttpGet getRequest = new HttpGet(arg.url.toExternalForm());
			UsernamePasswordCredentials c = new UsernamePasswordCredentials(arg.username, arg.password);
			Header auth = BasicScheme.authenticate(c, "UTF-8", false);
			getRequest.addHeader(auth);

			getRequest.setHeader(userAgentHeader, buildUserAgent());
			HttpResponse r = client.execute(getRequest);
			HttpEntity entity = r.getEntity();
			responseStream = entity.getContent();
			bufferedStream = new BufferedInputStream(responseStream);
			// The same stream is stored in the field so revert can close it.
			this.bufferedStream = bufferedStream;
			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionCreateStream.execute() -= leaving method");
		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionCreateStream.execute() == An IOException has been thrown");
			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionCreateStream.execute() == IOException:message = " + e.getMessage());
			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionCreateStream.execute() -= IOException:stackTrace = "
							+ ProtectionFlags.stackTraceToString(e.getStackTrace()));
			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionCreateStream.execute() -= leaving method");

			// The code is set before throwing so the caller can read 508 through getErrorCode on
			// the action carried by the exception.
			errorCode = 508;
			throw new ActionExecutionException(this);
		}
		return bufferedStream;
	}

	@Override
	public Object execute(Object arg) throws ActionExecutionException {
		StreamRequest req = (StreamRequest) arg;
		return openStream(req);
	}

	@Override
	public void revert() {
		try {
			// Closes the buffered wrapper first, then the underlying response stream; if
			// openStream never got that far the fields are null and the resulting exception is
			// only printed.
			bufferedStream.close();
			responseStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.quanorix.emswbe.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class with helper methods needed for checking if there is newer version
 * available on server. Also offers possibility to display dialog with
 * download link.
 */
public class VersionChecker  {

	/** Log tag. */
	public final String LOG_TAG = "Ems";

	/** Information from version response xml file. */
	String latestVersion = "";
	String downloadLink = "";

	private Context context;

	/**
	 * VersionChecker constructor.
	 * @param context
	 */
	public VersionChecker(Context context) {
		this.context = context;
	}

	/**
	 * Extract data from xml string.
	 * @param responseXmlData response
	 * @return Returns true if there is update pending, false otherwise.
	 */
	private boolean parseResponse(String responseXmlData) {
		boolean result = true;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so that no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(responseXmlData));
			Document document = builder.parse(inputSource);
			NodeList nodeList1 = document.getDocumentElement().getElementsByTagName(
					"VERSIONREPLY");
			if (nodeList1 != null && nodeList1.getLength() > 0) {
				for (int i = 0; i < nodeList1.getLength(); i++) {
					Element element1 = (Element) nodeList1.item(i);
					NodeList nodeList2 = element1.getElementsByTagName("NODE");
					for (int k = 0; k < nodeList2.getLength(); k++) {
						Element element2 = (Element) nodeList2.item(k);
						String tag = element2.getAttribute("NAME");
						if(tag.contains("Version")) {
							latestVersion = element2.getAttribute("VALUE");
						} else if(tag.contains("DwnlLink")) {
							downloadLink = element2.getAttribute("VALUE");
						}
					}
				}
			}
			// verify latest version with current version
			result = isUpdateAvailable();
		} catch (ParserConfigurationException e) {
			if (LogFile.loggingEnabled)
				Log.d(LOG_TAG, String.valueOf(e.getMessage()));
			result = false;
		} catch (SAXException e) { 
			if (LogFile.loggingEnabled)
				Log.d(LOG_TAG, String.valueOf(e.getMessage()));
			result = false;
		} catch (IOException e) {
			if (LogFile.loggingEnabled)
				Log.d(LOG_TAG, String.valueOf(e.getMessage()));
			result = false;
		}

		return result;
	}


	/**
	 * Builds request xml, which is used when checking for updates.
	 * @return xml data for request.
	 */
	private String buildRequestXml() {
		StringBuilder xmlRequest = new StringBuilder();

		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xmlRequest.append("<VERSIONSERVICE>\n");
		xmlRequest.append("<SECTION ID=\"1000103\">\n");
		xmlRequest.append("<VERSIONREQUEST>\n");

		// Which build is used
		xmlRequest.append("<NODE NAME=\"ProductType\" VALUE=\"" +
				Tools.getBuildNumber() + "\" TYPE=\"STRING\" />\n");
		// What version is in use
		xmlRequest.append("<NODE NAME=\"Version\" VALUE=\"" +
				Tools.getSoftwareVersion(context) + "\" TYPE=\"STRING\" />\n");
		// For which language 
		if(Tools.countLanguageAssets(context) > 0) {
			xmlRequest.append("<NODE NAME=\"Language\" VALUE=\"0\" TYPE=\"DWORD\" />\n");
		} else {
			xmlRequest.append("<NODE NAME=\"Language\" VALUE=\"411\" TYPE=\"DWORD\" />\n");
		}

		// Which platform is used
		xmlRequest.append("<NODE NAME=\"Platform\" VALUE=\"android\" TYPE=\"STRING\" />\n");
		// Which flags are set
		xmlRequest.append("<NODE NAME=\"Flags\" VALUE=\"9\" TYPE=\"DWORD\" />\n");

		xmlRequest.append("</VERSIONREQUEST>\n");
		xmlRequest.append("</SECTION>\n");
		xmlRequest.append("</VERSIONSERVICE>");

		return xmlRequest.toString();
	}

	/**
	 * Method that checks if there is update needed.
	 * @return Returns true if there is update pending, false otherwise.
	 */
	private boolean isUpdateAvailable() {
		if(Tools.isBlank(latestVersion) || Tools.isBlank(downloadLink)) {
			return false;
		}
		// Get registered version of app
		String currentVersion = Tools.getSoftwareVersion(this.context);
		if(Tools.isBlank(currentVersion)) return false;

		String[] prefs = latestVersion.split("\\.");
		String[] apps  = currentVersion.split("\\.");

		int bound = Math.min(apps.length, prefs.length);
		for(int i = 0; i < bound; i++) {
			try {
				// Check if latest version from server is bigger than registered one
				if(Integer.parseInt(prefs[i]) > Integer.parseInt(apps[i])) {
					saveUpdateSettings();
					return true;
				} else if(Integer.parseInt(prefs[i]) < Integer.parseInt(apps[i])) {
					return false;
				}
			} catch (Exception e) {
				if (LogFile.loggingEnabled)
					Log.d(LOG_TAG, "Problem with parsing version.");
			}
		}
		return false;
	}

	/**
	 * Stores all version check result values needed for further use
	 */
	private void saveUpdateSettings() {
		((EmsApplication) context.getApplicationContext()).getSettings().setBoolean("90006", false);
		((EmsApplication) context.getApplicationContext()).getSettings().setString("40090007", latestVersion);
		((EmsApplication) context.getApplicationContext()).getSettings().setString("40090008", downloadLink);
	}


	/**
	 * Display dialog which shows download link and invites user to download
	 * new version if available.
	 * @param activity Activity from which we want to display dialog.
	 */	
	public void showUpdateDialog(Activity activity) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup)activity.findViewById(R.id.layoutDefaultDialog2));

		Button myPositiveButton = (Button)dialogLayout.findViewById(R.id.buttonPositive);
		myPositiveButton.setText(R.string.Button_Go);
		Button myNegativeButton = (Button)dialogLayout.findViewById(R.id.buttonNegative);
		myNegativeButton.setText(R.string.Button_Close);

		latestVersion = ((EmsApplication) context.getApplicationContext()).getSettings().getString("40090007");
		downloadLink = ((EmsApplication) context.getApplicationContext()).getSettings().getString("40090008");

		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append(context.getResources().getString(R.string.UpdateSettings_Version_check_1));
		messageBuffer.append(" " + latestVersion + "\n");
		messageBuffer.append(context.getResources().getString(R.string.UpdateSettings_Version_check_2));

		TextView textViewDialogTitle = (TextView)dialogLayout.findViewById(R.id.textViewDialogTitle);
		textViewDialogTitle.setText(context.getResources().getString(R.string.UpdateSettings_Version_check_Name));
		TextView textViewMessage = (TextView)dialogLayout.findViewById(R.id.textViewMessage);
		textViewMessage.setText(messageBuffer.toString());

		try {
			AlertDialog dialog = new AlertDialog.Builder(activity).show();
			dialog.setContentView(dialogLayout);

			Window window = activity.getWindow();
			if(window != null) {
				int width = window.getWindowManager().getDefaultDisplay().getWidth() - 40;
				dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

				myPositiveButton.setOnClickListener(
						new DownloadLinkListener(this, dialog, activity));

				myNegativeButton.setOnClickListener(
						new DialogCloseListener(this, dialog));
			}
		} catch(WindowManager.BadTokenException badToken) {
			if (LogFile.loggingEnabled)
				Log.d(LOG_TAG, String.valueOf(badToken.getMessage()));
		}
	}

	/**
	 * Connects to server and verifies if there is update available.
	 * @return {@code true} if there is update pending, {@code false} otherwise.
	 */
	public boolean checkVersion() {
		String location;
		boolean returnValue = false;
		if (FeatureChecker.isFeatureActive(4)) {
			URL url = null;
			URLConnection connection = null;
			DataOutputStream dataOutputStream = null;
			DataInputStream dataInputStream = null;
			try {
				url = new URL("https://go.vendor.example/versioncheckxml");
				// the first request only resolves the address of the version service
				HttpURLConnection redirectConnection = (HttpURLConnection) url.openConnection();
				redirectConnection.setInstanceFollowRedirects(false);
				redirectConnection.connect();
				location = redirectConnection.getHeaderField("Location");
				redirectConnection.disconnect();

				// the request and the download link it answers with go over HTTPS only
				if (Tools.isBlank(location) || !location.startsWith("https://"))
					return returnValue;

				connection = new URL(location).openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);

				dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.write(buildRequestXml().getBytes());
				dataOutputStream.flush();

				dataInputStream = new DataInputStream(connection.getInputStream());
				String str = dataInputStream.readLine();

				StringBuffer returnedData = new StringBuffer();
				while (str != null) {
					returnedData.append(str);
					str = dataInputStream.readLine();
				}

				// check response
				if (!Tools.isBlank(returnedData.toString())) {
					returnValue = parseResponse(returnedData.toString());
				}

			} catch (Exception ce) {
				ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
						"VersionCheck.sendVersionCheck().catch+=" + ce.getMessage());
				ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
						"FeedbackActivity.sendVersionCheck().printStackTrace+="
						+ ProtectionFlags.stackTraceToString(ce.getStackTrace()));

				returnValue = false;
			} finally {
				try 	{
					if(dataOutputStream != null) {
						dataOutputStream.close();
					}
					if (dataInputStream != null) {
						dataInputStream.close();
					}
					if(connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				} catch (IOException ioe) {
					if (LogFile.loggingEnabled)
						ioe.printStackTrace();
				}
			}
		}
		return returnValue;
	}
}

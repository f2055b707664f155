/*
 * Collects a support request from a form, checks it, and uploads it as an XML description plus an
 * optional zip of logs to a fixed HTTPS endpoint as multipart form data. onCreate wires the views,
 * fills the case-type spinner and the issue-code map, and preselects a country. controlInputs
 * reads and checks the fields, derives per-request file paths from a fresh token, and hands off to
 * sendRequest, which writes the files and starts SendRequestTask; sendFile does the upload and
 * clearForm deletes the files. sendPasswordRequest is a separate path that builds a fixed
 * password-reset XML and uploads it on the calling thread, with no attachment. All paths share the
 * File* path fields, token and the form string fields, so paths must be set before sendFile or
 * clearForm reads them.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.DiagnosticsHelper;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.RightSpinner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedbackActivity extends Activity {
	/**
	 * Maps a case-type position and issue position, concatenated as text, to the code placed in
	 * CASEISSUE; for example type 2 with issue 1 is the key "21". Filled once by initShorcuts and
	 * read by translateCaseTypes.
	 */
	private final HashMap convertMap = new HashMap();

	private Button submitButton;
	private EditText firstNameE, lastNameE, userNameE, emailE, emailConfirmE,
			subjectE, descriptionE;
	/**
	 * Country list, sorted in onCreate before setCaseCountry picks an entry, so selection indexes
	 * refer to the sorted order.
	 */
	private RightSpinner countries;
	RightSpinner caseTypes, caseIssue;
	private TextView userNameT;
	CheckBox attachFileLogging;
	/**
	 * Set by getData, after Tools.escapeHtml and trim; createXmlPassword overwrites most of them
	 * with fixed values. userName starts as "" so createXml has a value even when no user name was
	 * entered or found.
	 */
	private String firstName, lastName, userName = "", email, emailConfirm,
			subject, description;
	private CheckBox attachFileCh;
	/**
	 * Empty until controlInputs or sendPasswordRequest assigns them; the XML and zip names embed
	 * token, while the log, config and readme names are fixed and get overwritten on each request.
	 */
	private String FileXML = "", FileZip = "", FileLogcat = "", FileAppLog = "",
			FileConfLog = "", FileReadme = "", token = "";
	private final static String SUPPORT_REQUEST_ULR = "https://suppreq.vendor.example/supportrequest/";
	/**
	 * True when the stored activation state holds a user name; the user-name field is then hidden
	 * and not validated.
	 */
	private boolean existUserName = false;
	/**
	 * Set to true in sendRequest once an attachment zip is built; nothing in this class sets it
	 * back to false.
	 */
	boolean isSendAttach = false;
	private Preferences mySettings;
	private Context myContext;

	/**
	 * Case-type position (1 to 10) to the string-array resource listing that type's issues; filled
	 * in init.
	 */
	HashMap values;

	/**
	 * Result codes of sendFile: OK only for HTTP 200, Failed for any other status, Crashed when an
	 * exception aborted the upload.
	 */
	public static final int sendRequestOK = 0;
	public static final int sendRequestFailed = 1;
	public static final int sendRequestCrashed = 2;

	/**
	 * Dismissed in onStop when set; this class never assigns it.
	 */
	ProgressDialog m_progressDialog = null;
	/**
	 * Supplies the request token, the logcat text and the knowledge-base dialog shown on start.
	 */
	DiagnosticsHelper m_utils = new DiagnosticsHelper();

	/**
	 * Order matters: the layout must be set before any findViewById, the country list sorted
	 * before setCaseCountry, and caseTypes, caseIssue and userNameT found before init, which
	 * dereferences them. initShorcuts fills convertMap, which translateCaseTypes needs at submit
	 * time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);
		myContext = getApplicationContext();

		mySettings = ((EmsApplication) this.getApplicationContext())
				.getSettings();

		firstNameE = (EditText) findViewById(R.id.editTextFirstName);
		lastNameE = (EditText) findViewById(R.id.editTextLastName);
		userNameE = (EditText) findViewById(R.id.editTextUserName);
		emailE = (EditText) findViewById(R.id.editTextEmail);
		emailConfirmE = (EditText) findViewById(R.id.editTextEmailConfirm);
		attachFileCh = (CheckBox) findViewById(R.id.checkBoxLogcatFile);
		attachFileLogging = (CheckBox) findViewById(R.id.checkBoxLoggingFile);

		subjectE = (EditText) findViewById(R.id.editTextSubject);
		descriptionE = (EditText) findViewById(R.id.editTextDescription);

		countries = (RightSpinner) findViewById(R.id.spinnerCountry);
		if (countries != null) {
			ArrayAdapter adapter = countries.getAdapter();
			if (adapter != null) {
				// Sorts the country names with the default locale's collator, so accents and case
				// follow the user's language instead of raw character order.
				adapter.sort(Collator.getInstance(Locale.getDefault()));
				countries.setAdapter(adapter);
			}
		}
		setCaseCountry();

		caseTypes = (RightSpinner) findViewById(R.id.spinnerCaseType);
		caseIssue = (RightSpinner) findViewById(R.id.spinnerIssueType);
		userNameT = (TextView) findViewById(R.id.textViewUserName);

		init(); // inicializacia

		initShorcuts();

		// The knowledge-base dialog is shown before the submit button is wired up.
		m_utils.showKnowledgeBaseDialog(this);

		submitButton = (Button) findViewById(R.id.buttonSubmit);
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	/**
	 * Asks ActivationDataCollector for a country string derived from the IMSI and selects the
	 * first country entry whose text contains it. If the country is in the fourth entry, position
	 * 3 is selected; with no match, or with the "unknow" result, position 0 is selected, which
	 * controlInputs rejects as no choice.
	 */
	private void setCaseCountry() {

		ArrayAdapter adapter = countries.getAdapter();

		String imsicountry = ActivationDataCollector.getCountryCode(myContext,
				ActivationDataCollector.getImsi(myContext, false), 2, 0);
		if (countries != null) {
			boolean isContains = false;

			// "unknow" is the value treated as no country, and the search is skipped for it.
			if ((imsicountry.compareTo("unknow")) != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					String item = ((CharSequence) adapter.getItem(i))
							.toString();
					if (item.contains(imsicountry)) {
						countries.setSelection(i);
						isContains = true;
						// The first match wins, so a string contained in several entries selects
						// the earliest one in sorted order.
						break;
					}
				}
			}

			// Nie je krajina v zozname
			if (!isContains) {
				countries.setSelection(0);
			}
		}

	}

	// Preklad vybraneho typu na kody, ktore si pozaduje support
	private String translateCaseTypes(int caseTypePosition,
			int caseTypeSubPosition) {
		// Concatenates decimal positions, so type 2 and issue 1 give "21", and type 10 with issue
		// 3 gives "103", matching the keys initShorcuts puts.
		String tmp = String.valueOf(caseTypePosition)
				+ String.valueOf(caseTypeSubPosition);

		String out = (String) convertMap.get(tmp);

		// A combination with no key yields the literal text "null", which is then written as the
		// CASEISSUE value.
		if (out == null) {
			out = "null";
		}

		return out;
	}

	/**
	 * Returns true only when a stored activation state loads and holds a non-empty user name, and
	 * copies that name into userName. With updateData it also hides the user-name field and label,
	 * which is how init hides them; createXmlPassword passes false so no views are touched.
	 */
	private boolean controlUserAndPass(Context myContext, boolean updateData) {
		try {
			ActivationState asc = ActivationState.loadFromFile(myContext);
			if (asc != null) {
				String username = asc.getUserName();
				// A missing or empty stored name counts as no user name, leaving the form field
				// visible and required.
				if (username == null || username.length() < 1) {
					return false;
				}

				if (updateData) {
					userNameE.setVisibility(View.GONE);
					userNameT.setVisibility(View.GONE);
					userName = asc.getUserName();

				} else
					userName = username;
			} else
				return false;
		} catch (Exception ex) {
			// Any failure while loading is logged twice, first the message and then the stack
			// trace, and reported as no user name.
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedbackActivity.controlUserAndPass().catch+="
							+ ex.getMessage());
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedbackActivity()"
							+ "controlUserAndPass()"
							+ ".printStackTrace+="
							+ ProtectionFlags.stackTraceToString(ex
									.getStackTrace()));
			return false;
		}
		return true;
	}

	/**
	 * Reads the fields, then checks them in a fixed order; the first failing check throws with a
	 * localized message, which the catch shows in a dialog, so only one error is reported at a
	 * time. Only when all checks pass are a new token and the file paths set and sendRequest
	 * called.
	 */
	final void controlInputs() {
		getData();
		try {
			// The typed user name is required only when no stored one was found.
			if (!existUserName) {
				userName = Tools.escapeHtml(userNameE.getText().toString())
						.trim();
				if (userName.length() < 1) {
					throw new Exception(getResources().getString(
							R.string.FeedBack_UserName_Error));

				}
			}

			if (firstName.length() < 1) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_FirstName_Error));

			}
			if (lastName.length() < 1) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_LastName_Error));

			}
			// Both addresses must pass the format check before they are compared; the comparison
			// runs on the escaped, trimmed text and is case-sensitive.
			if (!Tools.isValidEmail(email)) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Email_Error));

			}
			if (!Tools.isValidEmail(emailConfirm)) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_EmailConfirm_Error));

			}

			if (!email.equals(emailConfirm)) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Valid_Email_Error));

			}
			// Position 0 of each spinner counts as nothing chosen.
			if (countries.getSelectedItemPosition() == 0) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Country_Error));

			}
			if (caseTypes.getSelectedItemPosition() == 0) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_CaseType_Error));
			}
			if (caseIssue.getSelectedItemPosition() == 0) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_IssueType_Error));

			}
			if (description.length() < 1) {
				throw new Exception(getResources().getString(
						R.string.FeedBack_Description_Error));

			}

			// A fresh token per submission keeps the XML and zip names distinct between requests.
			token = m_utils.generateUniqueId();

			FileXML = this.getApplicationContext().getFilesDir()
					+ "/eset.eu.supreg" + token + "_webxml";
			FileZip = this.getApplicationContext().getFilesDir()
					+ "/attachment_" + token + ".zip";
			FileLogcat = this.getApplicationContext().getFilesDir()
					+ "/logcat.upl";
			FileAppLog = this.getApplicationContext().getFilesDir()
					+ "/event.log";
			FileConfLog = this.getApplicationContext().getFilesDir()
					+ "/settings.xml";
			FileReadme = this.getApplicationContext().getFilesDir()
					+ "/readme.txt";

			// Exceptions raised inside sendRequest are caught below as well and shown in the same
			// missing-data dialog.
			sendRequest();

		} catch (Exception ex) {

			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedbackActivity.controlInput().catch+="
							+ ex.getMessage());
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedbackActivity.controlInput()"
							+ ".printStackTrace+="
							+ ProtectionFlags.stackTraceToString(ex
									.getStackTrace()));
			// The dialog text is the exception message, so for validation failures it is the
			// localized error string thrown above.
			Tools.showCustomDialog(
					this,
					getApplicationContext().getResources().getString(
							R.string.Activation_Dialog_MissingData_Title),
					ex.getMessage());

		}

	}

	/**
	 * Builds a multipart/form-data body by hand: one part with the XML file, a second with the zip
	 * when packageSend is true, then the closing delimiter. It returns sendRequestOK only on
	 * status 200, sendRequestFailed on any other status, and sendRequestCrashed on any exception,
	 * including a missing file. It does blocking network I/O, so it needs to run off the Android
	 * main thread.
	 */
	final int sendFile(boolean packageSend) {
		HttpURLConnection con = null;
		DataOutputStream dos = null;
		FileInputStream fileInputStreamXML = null;

		// CRLF line ends, the "--" prefix and the boundary text must match the boundary named in
		// the Content-Type header for the server to split the parts.
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		int bytesRead, bytesAvailable, bufferSize;
		// Copies in chunks of at most 1024 * 50 = 51200 bytes.
		int maxBufferSize = 1024 * 50;
		byte[] buffer;
		int serverResponseCode = 0;

		try {

			URL url = new URL(SUPPORT_REQUEST_ULR);
			fileInputStreamXML = new FileInputStream(new File(FileXML));

			con = (HttpURLConnection) url.openConnection();

			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: post-data; name="
					+ "\"SupportRequestXML\";" + " filename=" + "\""
					+ FileXML.substring(FileXML.lastIndexOf("/") + 1) + "\""
					+ lineEnd);
			dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			dos.writeBytes(lineEnd);

			// available() sizes each chunk; a negative value is clamped to 0, which makes the
			// first read ask for 0 bytes and send an empty part. For a 120000-byte file the chunks
			// are 51200, 51200 and 17600, after which available() gives 0 and the loop ends.
			bytesAvailable = fileInputStreamXML.available();
			if (bytesAvailable < 0)
				bytesAvailable = 0;
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStreamXML.read(buffer, 0, bufferSize);

			// The loop stops when read returns 0 or -1.
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStreamXML.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStreamXML.read(buffer, 0, bufferSize);
			}

			// The XML stream is closed and the variable reused, so the finally block closes the
			// zip stream instead.
			if (packageSend) {
				fileInputStreamXML.close();
				fileInputStreamXML = new FileInputStream(new File(FileZip));

				// The leading CRLF ends the XML data before the next boundary line.
				dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: post-data; name="
						+ "\"SupportRequestAttachment\";" + " filename=" + "\""
						+ FileZip.substring(FileZip.lastIndexOf("/") + 1)
						+ "\"" + lineEnd);
				dos.writeBytes("Content-Type: application/octet-stream"
						+ lineEnd);
				dos.writeBytes(lineEnd);

				bytesAvailable = fileInputStreamXML.available();
				if (bytesAvailable < 0)
					bytesAvailable = 0;
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStreamXML.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStreamXML.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStreamXML.read(buffer, 0, bufferSize);
				}

			}

			// Ends the last part's data, then writes the closing delimiter, the boundary with "--"
			// on both sides.
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();
			dos.close();

			// Reading the response code completes the request and waits for the server's status.
			serverResponseCode = con.getResponseCode();

			if (serverResponseCode == 200)
				return sendRequestOK;
			else
				return sendRequestFailed;
		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedBackActivity.sendFile().catch+=" + e.getMessage());
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedbackActivity.sendFile()"
							+ ".printStackTrace+="
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));

		} finally {
			// Streams are closed again here so they are released on the exception path too.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileInputStreamXML != null) {
				try {
					fileInputStreamXML.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception was logged, since both non-exception paths return above.
		return sendRequestCrashed;
	}

	/**
	 * Writes the XML first, then collects attachments according to the two checkboxes and records
	 * each outcome in a readme text. When any attachment exists, it writes the readme, zips all
	 * collected files and sets isSendAttach; the upload itself runs in a new SendRequestTask.
	 */
	private void sendRequest() {
		String xmlFile = createXml();

		Tools.writeTextFile(xmlFile, FileXML);
		String attachmentInfo = "";
		ArrayList<String> listLogFile = new ArrayList<String>();
		if (attachFileCh.isChecked()) {

			// A blank logcat is still written and attached; the readme then records free space on
			// external and internal storage.
			String outLog = m_utils.readLogcat();
			if (Tools.isBlank(outLog)) {
				attachmentInfo += "!!!Logcat is empty.!!!\n Free space: \nSD card: "
						+ Tools.getFreeExternalStorageMb()
						+ " MB.  \nInternal Memory: "
						+ Tools.getFreeInternalStorageMb() + "MB.\n";
			} else
				attachmentInfo += "Logcat file is successfully created.\n";

			Tools.writeTextFile(outLog, FileLogcat);

			listLogFile.add(FileLogcat);
		}

		if (attachFileLogging.isChecked()) {

			boolean resultLogInfo = true;
			boolean resultConfigInfo = true;

			// A non-zero return from either native export counts as failure; that file is left out
			// of the zip and the failure noted in the readme.
			if (LogWrappers.LogCopyFile(0, 0, FileAppLog.getBytes()) != 0) {
				attachmentInfo += "Aplication Log file is failed.\n";
				resultLogInfo = false;
			} else
				attachmentInfo += "Aplication Log file is successfully created.\n";

			if (RaWrappers.RAXmlConfigExport(FileConfLog) != 0) {

				attachmentInfo += "Configuration Log file is failed.\n";
				resultConfigInfo = false;
			} else
				attachmentInfo += "Configuration Log file is successfully created.\n";

			if (resultLogInfo)
				listLogFile.add(FileAppLog);
			if (resultConfigInfo)
				listLogFile.add(FileConfLog);

		}

		// The list is never null here, so the size check alone decides whether a readme and zip
		// are produced.
		if (listLogFile != null && listLogFile.size() > 0) {

			// The readme ends with the full path of the XML file, and it is added last, so it is
			// the last entry in the zip.
			attachmentInfo += "This file was uploaded via service www.vendor.example.\r\n"
					+ "If the name of file in archive is \"incorrect_name\" the original name was:"
					+ FileXML;

			Tools.writeTextFile(attachmentInfo, FileReadme);
			listLogFile.add(FileReadme);
			createZipFile(listLogFile, FileZip);
			// Only set here; without attachments it keeps its previous value.
			isSendAttach = true;
		}

		SendRequestTask task = new SendRequestTask(this);
		task.execute();
	}

	/**
	 * Each field passes through Tools.escapeHtml once here and is trimmed; createXml inserts these
	 * values without calling it again.
	 */
	private void getData() {
		firstName = Tools.escapeHtml(firstNameE.getText().toString()).trim();
		lastName = Tools.escapeHtml(lastNameE.getText().toString()).trim();
		email = Tools.escapeHtml(emailE.getText().toString()).trim();
		emailConfirm = Tools.escapeHtml(emailConfirmE.getText().toString())
				.trim();
		subject = Tools.escapeHtml(subjectE.getText().toString()).trim();
		description = Tools.escapeHtml(descriptionE.getText().toString())
				.trim();
	}

	/**
	 * Returns one of two fixed product names, chosen by whether feature 3 is active.
	 */
	private String getProductName() {
		String result = "";
		if (FeatureChecker.isFeatureActive(3)) {
			result = "Acme Endpoint Security for Android";
		} else {
			result = "Acme Mobile Security Home for Android";
		}
		return result;
	}

	/**
	 * Gathers the chosen spinner texts, the mapped issue code and device and product details, and
	 * builds the request XML as a string: a SUPPORT list of NODE elements, then a SECTION with
	 * SYSTEMINFO and APP groups of LINE elements. A missing or failed value becomes the text
	 * "null" and is logged, so the document is still produced.
	 */
	private String createXml() {
		String country = null;
		String productName = getProductName();

		if (countries == null) {
			country = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"Problem with countries.getSelectedItem().toString()");
		} else
			country = countries.getSelectedItem().toString();

		String caseType = null;
		if (caseTypes == null) {
			caseType = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"Problem with countries.getSelectedItem().toString()");

		} else
			caseType = caseTypes.getSelectedItem().toString();
		// Without a case-issue spinner the value is "null"; otherwise translateCaseTypes turns the
		// two selected positions into the issue code.
		String ci = "";
		if (caseIssue == null) {
			ci = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"Problem with countries.getSelectedItem().toString()");

		} else if (caseTypes != null && caseIssue != null)
			ci = translateCaseTypes(caseTypes.getSelectedItemPosition(),
					caseIssue.getSelectedItemPosition());

		if (subject == null)
			subject = "";

		// Seconds since the epoch written in lowercase hex; 255 seconds, for instance, would give
		// "ff".
		long milis = new Date().getTime() / 1000;
		String timeValue = Long.toHexString(milis);
		if (Tools.isBlank(timeValue)) {
			timeValue = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"Problem with countries.getSelectedItem().toString()");

		}

		// A null user name is sent as an empty value here, while createXmlPassword uses "null".
		if (userName == null)
			userName = "";
		String hash = "";
		try {

			// Any failure getting the device id sends "null" as EVCODE.
			hash = Tools.getDeviceId(myContext, true);
		} catch (Exception e) {
			if (LogFile.loggingEnabled)
				Log.i("Ems",
						"Problem with Tools.getHash(ActivationDataCollector.getDeviceImei(context))");
			hash = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"Problem with Tools.getHash(ActivationDataCollector.getDeviceImei(context))");

		}

		String osVer = ActivationInfoCollector.getOsDisplayName();
		String deviceName = ActivationInfoCollector.getDeviceModel();
		String operator = ActivationDataCollector.getCountryCode(myContext,
				ActivationDataCollector.getImsi(myContext, false), 1, 0);
		String androidVersion = ActivationInfoCollector.getOsVersion();

		String productVersion = Tools.getSoftwareVersion(myContext);
		String productCode = String.valueOf(Tools.getBuildNumber());
		if (Tools.isBlank(productCode)) {
			productCode = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE);");

		}
		String productCustomCode = String.valueOf(Tools.getDefaultStatus());
		if (Tools.isBlank(productCustomCode)) {
			productCustomCode = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE)");
		}

		// crackStatus stays 0 when the lookup throws.
		int crackStatus = 0;
		try {
			crackStatus = Tools.getCrackResult(myContext);
		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with crackResult.");

		}
		String locale = ActivationInfoCollector.getLanguageCode(getApplicationContext());
		String vdbv = ActivationInfoCollector.getVirusDbVersionString();

		StringBuffer sb = new StringBuffer();
		// send XML
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<ESET>").append("\n").append("<SUPPORT>").append("\n");
		// The form strings go in as getData left them, without another escapeHtml call; device and
		// product values are passed through it here.
		sb.append("<NODE NAME=\"FIRSTNAME\" VALUE=\""
				+ firstName + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"LASTNAME\" VALUE=\""
				+ lastName + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"MAIL\" VALUE=\"" + email
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"COUNTRY\" VALUE=\"" + Tools.escapeHtml(country)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASETYPE\" VALUE=\""
				+ Tools.escapeHtml(caseType) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASEISSUE\" VALUE=\"" + Tools.escapeHtml(ci)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"SUBJECT\" VALUE=\"" + subject
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"DESCRIPTION\" VALUE=\""
				+ description + "\" TYPE=\"STRING\"/>\n");
		// Fixed flag values: only SYSTEM_INFO is set to 1.
		sb.append("<NODE NAME=\"CONFIG_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"PROCESS_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"REGISTRY_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"SYSTEM_INFO\" VALUE=\"1\" TYPE=\"DWORD\"/>\n");

		sb.append("<NODE NAME=\"TIME_VALUE\" VALUE=\""
				+ Tools.escapeHtml(timeValue) + "\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"USERNAME\" VALUE=\"" + Tools.escapeHtml(userName)
				+ "\" TYPE=\"STRING\"/>\n");
		// heslo nemam, podla mena a hesla sa to ma dohladat
		sb.append("<NODE NAME=\"PASSWORD\" VALUE=\"\" TYPE=\"PASS\"/>\n");

		// IMEI alebo ID zariadenia
		sb.append("<NODE NAME=\"EVCODE\" VALUE=\"" + Tools.escapeHtml(hash)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("</SUPPORT>").append("\n");
		// The SECTION id is a fixed constant, the same as in createXmlPassword.
		sb.append("<SECTION ID=\"33000101\">").append("\n");
		sb.append("<INFORMATION>").append("\n");
		sb.append("<GROUP NAME=\"SYSTEMINFO\" TEXT=\"Information on operating system\">")
				.append("\n");
		sb.append("<LINE NAME=\"OSNAME\" VALUE=\"Android\" TEXT=\"Operating system: Android\"/>\n");
		sb.append("<LINE NAME=\"OSVERSION\" VALUE=\"" + Tools.escapeHtml(osVer)
				+ "\" TEXT=\"Operating system version: " + Tools.escapeHtml(osVer) + "\"/>\n");
		sb.append("<LINE NAME=\"DEVICENAME\" VALUE=\"" + Tools.escapeHtml(deviceName)
				+ "\" TEXT=\"Device name: " + Tools.escapeHtml(deviceName) + "\"/>\n");
		sb.append("<LINE NAME=\"IMSICOUNTRY\" VALUE=\"" + Tools.escapeHtml(operator)
				+ "\" TEXT=\"Operator country: " + Tools.escapeHtml(operator) + "\"/>\n");
		sb.append("<LINE NAME=\"FWVERSION\" VALUE=\"" + Tools.escapeHtml(androidVersion)
				+ "\" TEXT=\"Firmware version: " + Tools.escapeHtml(androidVersion) + "\" />\n");
		sb.append("</GROUP>").append("\n");
		sb.append(
				"<GROUP NAME=\"APP\" TEXT=\"Information about installed product\">")
				.append("\n");
		sb.append("<LINE NAME=\"PRODUCTVERSION\" VALUE=\""
				+ Tools.escapeHtml(productVersion)
				+ "\" TEXT=\"Product version: " + Tools.escapeHtml(productVersion) + "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTCODE\" VALUE=\""
				+ Tools.escapeHtml(productCode) + "\" TEXT=\"Product code: "
				+ Tools.escapeHtml(productCode) + "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTCUSTOMCODE\" VALUE=\""
				+ Tools.escapeHtml(productCustomCode)
				+ "\" TEXT=\"Product custom code: " + Tools.escapeHtml(productCustomCode)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTNAME\" VALUE=\"" + Tools.escapeHtml(productName)
				+ "\" TEXT=\"Product name: " + Tools.escapeHtml(productName) + "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTLANGUAGE\" VALUE=\""
				+ Tools.escapeHtml(locale) + "\" TEXT=\"Product language: "
				+ Tools.escapeHtml(locale) + "\"/>\n");
		sb.append("<LINE NAME=\"DBVERSION\" VALUE=\"" + Tools.escapeHtml(vdbv)
				+ "\" TEXT=\"Virus base version: " + Tools.escapeHtml(vdbv) + "\"/>\n");
		// BEO carries crackStatus as a plain number, unescaped.
		sb.append("<LINE NAME=\"BEO\" VALUE=\"" + crackStatus + "\" TEXT=\"BEO: "
				+ crackStatus + "\"/>\n");
		sb.append("</GROUP>").append("\n");
		sb.append("</INFORMATION>").append("\n");
		sb.append("</SECTION>").append("\n");
		sb.append("</ESET>");
		return sb.toString();

	}

	/**
	 * Writes each listed file into a new zip under its last path segment. The zip is overwritten,
	 * not appended. Two paths ending in the same name make putNextEntry throw; any exception is
	 * logged, the loop stops, and files after it are left out of the zip.
	 */
	private void createZipFile(ArrayList<String> flist, String zipFile) {
		final int BUFFER = 1024;
		ZipOutputStream out = null;
		FileInputStream fileInputStream = null;
		try {

			byte data[] = new byte[BUFFER];
			out = new ZipOutputStream(new FileOutputStream(zipFile, false));
			for (int i = 0; i < flist.size(); i++) {

				fileInputStream = new FileInputStream(flist.get(i));
				String nameE = flist.get(i).substring(
						flist.get(i).lastIndexOf("/") + 1);

				ZipEntry entry = new ZipEntry(nameE);
				out.putNextEntry(entry);
				int count;
				// Copies in 1 KB chunks until read returns 0 or -1.
				while ((count = fileInputStream.read(data)) > 0) {
					out.write(data, 0, count);
				}
				out.closeEntry();
				// Each input is closed before the next opens; the finally block covers the one
				// open when an exception hits.
				fileInputStream.close();
			}
		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedBackActivity.doZip().catch+=" + e.getMessage());
			ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
					"FeedbackActivity.doZip()"
							+ ".printStackTrace+="
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (out != null) {

				try {
					out.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the six request files if present, using the current path fields, so it must run
	 * before a later request replaces the token-based paths, or the earlier XML and zip are left
	 * behind.
	 */
	final void clearForm() {

		// readme file
		File readFile = new File(FileReadme);
		if (readFile.exists())
			readFile.delete();

		File xmlFile = new File(FileXML);
		if (xmlFile.exists())
			xmlFile.delete();

		// logcat file
		File logcatFile = new File(FileLogcat);
		if (logcatFile.exists())
			logcatFile.delete();

		// zip file
		File zipFile = new File(FileZip);
		if (zipFile.exists())
			zipFile.delete();

		// log file
		File logFile = new File(FileAppLog);
		if (logFile.exists())
			logFile.delete();

		File confLogFile = new File(FileConfLog);
		if (confLogFile.exists())
			confLogFile.delete();
	}

	/**
	 * Builds and uploads a password-reset request for the given context, without the form and
	 * without attachments. It returns true only when sendFile reports sendRequestOK; a null
	 * context or any exception gives false. The XML file is deleted only after a successful
	 * upload.
	 */
	public boolean sendPasswordRequest(Context context) {

		boolean result = false;
		if (context != null) {
			mySettings = ((EmsApplication) context.getApplicationContext())
					.getSettings();

			try {

				token = m_utils.generateUniqueId();

				// Only FileXML is set on this path; the other path fields keep whatever values
				// they had.
				FileXML = context.getFilesDir() + "/eset.eu.supreg" + token
						+ "_webxml";

				Tools.writeTextFile(createXmlPassword(context), FileXML);

				// Blocking upload on the calling thread; false means no zip part is sent.
				if (sendFile(false) == sendRequestOK) {
					File xmlFile = new File(FileXML);
					if (xmlFile.exists())
						xmlFile.delete();

					ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
							"FeedBackActivity.sendPasswordRequest().result+=true");
					result = true;

				} else {
					ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
							"FeedBackActivity.sendPasswordRequest().result+=false");
					result = false;
				}

			} catch (Exception ex) {
				ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
						"FeedBackActivity.sendPasswordRequest().catch+="
								+ ex.getMessage());

				ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
						"FeedbackActivity.sendPasswordRequest()"
								+ ".printStackTrace+="
								+ ProtectionFlags.stackTraceToString(ex
										.getStackTrace()));
			}
		}
		return result;

	}

	/**
	 * Builds the same XML layout as createXml but from fixed and device-derived values: country
	 * from the locale, a fixed case type string, the issue code "SPforgotten", a subject carrying
	 * the unlock code, and an extra forceSLA node. It overwrites the shared name, email, subject
	 * and description fields as a side effect.
	 */
	private String createXmlPassword(Context context) {

		String country = null;

		// The country is the display name of the configuration locale, not a spinner choice.
		country = context.getResources().getConfiguration().locale
				.getDisplayCountry();
		if (Tools.isBlank(country)) {
			country = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with countries.getSelectedItem().toString()");

		}
		String productName = getProductName();

		String caseType = context.getResources().getString(
				R.string.FeedBack_Case_Username);
		if (Tools.isBlank(caseType)) {
			caseType = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with myContext.getResources().getString(R.string.FeedBack_Case_Username)");

		}
		try {
			// When the unlock code cannot be read, the subject says so instead.
			subject = "Security password reset request, code:"
					+ Tools.getUnlockCode(context);

		} catch (Exception e) {
			subject = "Problem with unlock code";

			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with Security password reset request, code: + Tools.getUnlockCode(myContext)");
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Stack: "
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));

		}

		long milis = new Date().getTime() / 1000;

		String timeValue = Long.toHexString(milis);
		if (Tools.isBlank(timeValue)) {
			timeValue = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with Long.toHexString(new Date().getTime()/1000)");

		}

		// A null user name becomes the text "null" here and is logged.
		if (userName == null) {
			userName = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with username");

		}
		String hash = null;
		try {
			hash = Tools.getDeviceId(context, true);

			// A null device id is replaced by "null" so the EVCODE attribute still has text.
			if (hash == null) {
				hash = "null";
				ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
						"FeedbackActivity.createXmlPassword(Context).Problem with ActivationDataCollector.getIMEI(myContext)");

			}

		} catch (Exception e) {
			hash = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with Tools.getHash(hashImei)");
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Stack: "
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));

		}

		String osVer = ActivationInfoCollector.getOsDisplayName();
		String deviceName = ActivationInfoCollector.getDeviceModel();
		String operator = "";
		try {
			operator = ActivationDataCollector.getCountryCode(context,
					ActivationDataCollector.getImsi(context, false), 1, 0);

		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with ActivationDataCollector.getIMSI(myContext)");
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Stack: "
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));

		}
		String androidVersion = ActivationInfoCollector.getOsVersion();

		String productVersion = Tools.getSoftwareVersion(context);
		String productCode = String.valueOf(Tools.getBuildNumber());
		if (Tools.isBlank(productCode)) {
			productCode = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE);");

		}
		String productCustomCode = String.valueOf(Tools.getDefaultStatus());
		if (Tools.isBlank(productCustomCode)) {
			productCustomCode = "null";
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with String.valueOf(GlobalConstants.PRODUCT_CODE)");
		}

		String locale = ActivationInfoCollector.getLanguageCode(context);
		String vdbv = ActivationInfoCollector.getVirusDbVersionString();

		int crackStatus = 0;
		try {
			crackStatus = Tools.getCrackResult(context);
		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
					"FeedbackActivity.createXmlPassword(Context).Problem with crackResult.");

		}
		// Uses the stored user name when the activation state has one, otherwise sends "not
		// allowed".
		if (!controlUserAndPass(context, false)) {
			userName = "not allowed";
		}
		// These overwrite the shared fields, so anything later reading them without calling
		// getData sees the placeholder values.
		lastName = "not allowed";
		firstName = "not allowed";
		email = Tools.escapeHtml("not@allowed.sk");
		description = "EMS Android";

		StringBuffer sb = new StringBuffer();
		// send XML
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<ESET>").append("\n").append("<SUPPORT>").append("\n");
		// Here every value is passed through escapeHtml at insertion.
		sb.append("<NODE NAME=\"FIRSTNAME\" VALUE=\""
				+ Tools.escapeHtml(firstName) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"LASTNAME\" VALUE=\""
				+ Tools.escapeHtml(lastName) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"MAIL\" VALUE=\"" + Tools.escapeHtml(email)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"COUNTRY\" VALUE=\"" + Tools.escapeHtml(country)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASETYPE\" VALUE=\""
				+ Tools.escapeHtml(caseType) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASEISSUE\" VALUE=\""
				+ Tools.escapeHtml("SPforgotten") + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"SUBJECT\" VALUE=\"" + Tools.escapeHtml(subject)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"DESCRIPTION\" VALUE=\""
				+ Tools.escapeHtml(description) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CONFIG_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"PROCESS_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"REGISTRY_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"SYSTEM_INFO\" VALUE=\"1\" TYPE=\"DWORD\"/>\n");

		sb.append("<NODE NAME=\"TIME_VALUE\" VALUE=\""
				+ Tools.escapeHtml(timeValue) + "\" TYPE=\"DWORD\"/>\n");
		// This node is written only in the password-reset XML.
		sb.append("<NODE NAME=\"forceSLA\" VALUE=\"5\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"USERNAME\" VALUE=\"" + Tools.escapeHtml(userName)
				+ "\" TYPE=\"STRING\"/>\n");
		// heslo nemam, podla mena a hesla sa to ma dohladat
		sb.append("<NODE NAME=\"PASSWORD\" VALUE=\"\" TYPE=\"PASS\"/>\n");
		// IMEI alebo ID zariadenia
		sb.append("<NODE NAME=\"EVCODE\" VALUE=\"" + Tools.escapeHtml(hash)
				+ "\" TYPE=\"STRING\"/>\n");
		sb.append("</SUPPORT>").append("\n");
		sb.append("<SECTION ID=\"33000101\">").append("\n");
		sb.append("<INFORMATION>").append("\n");
		sb.append("<GROUP NAME=\"SYSTEMINFO\" TEXT=\"Information on operating system\">")
				.append("\n");
		sb.append("<LINE NAME=\"OSNAME\" VALUE=\"Android\" TEXT=\"Operating system: Android\"/>\n");
		sb.append("<LINE NAME=\"OSVERSION\" VALUE=\"" + Tools.escapeHtml(osVer)
				+ "\" TEXT=\"Operating system version: " + Tools.escapeHtml(osVer) + "\"/>\n");
		sb.append("<LINE NAME=\"DEVICENAME\" VALUE=\"" + Tools.escapeHtml(deviceName)
				+ "\" TEXT=\"Device name: " + Tools.escapeHtml(deviceName) + "\"/>\n");
		sb.append("<LINE NAME=\"IMSICOUNTRY\" VALUE=\"" + Tools.escapeHtml(operator)
				+ "\" TEXT=\"Operator country: " + Tools.escapeHtml(operator) + "\"/>\n");
		sb.append("<LINE NAME=\"FWVERSION\" VALUE=\"" + Tools.escapeHtml(androidVersion)
				+ "\" TEXT=\"Firmware version: " + Tools.escapeHtml(androidVersion) + "\" />\n");
		sb.append("</GROUP>").append("\n");
		sb.append(
				"<GROUP NAME=\"APP\" TEXT=\"Information about installed product\">")
				.append("\n");
		sb.append("<LINE NAME=\"PRODUCTVERSION\" VALUE=\""
				+ Tools.escapeHtml(productVersion)
				+ "\" TEXT=\"Product version: " + Tools.escapeHtml(productVersion) + "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTCODE\" VALUE=\""
				+ Tools.escapeHtml(productCode) + "\" TEXT=\"Product code: "
				+ Tools.escapeHtml(productCode) + "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTCUSTOMCODE\" VALUE=\""
				+ Tools.escapeHtml(productCustomCode)
				+ "\" TEXT=\"Product custom code: " + Tools.escapeHtml(productCustomCode)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTNAME\" VALUE=\"" + Tools.escapeHtml(productName)
				+ "\" TEXT=\"Product name: " + Tools.escapeHtml(productName) + "\"/>\n");
		sb.append("<LINE NAME=\"PRODUCTLANGUAGE\" VALUE=\""
				+ Tools.escapeHtml(locale) + "\" TEXT=\"Product language: "
				+ Tools.escapeHtml(locale) + "\"/>\n");
		sb.append("<LINE NAME=\"DBVERSION\" VALUE=\"" + Tools.escapeHtml(vdbv)
				+ "\" TEXT=\"Virus base version: " + Tools.escapeHtml(vdbv) + "\"/>\n");
		sb.append("<LINE NAME=\"BEO\" VALUE=\"" + crackStatus + "\" TEXT=\"BEO: "
				+ crackStatus + "\"/>\n");
		sb.append("</GROUP>").append("\n");
		sb.append("</INFORMATION>").append("\n");
		sb.append("</SECTION>").append("\n");
		sb.append("</ESET>");
		return sb.toString();

	}

	/**
	 * Sets the field labels with a red asterisk, prefills both email fields, disables the issue
	 * spinner and hides the user-name field when a stored name exists. It then maps case-type
	 * positions to issue arrays and fills the case-type spinner, adding one feature-dependent
	 * entry at the end.
	 */
	private void init() {
		TextView firstNameTextTitle = (TextView) findViewById(R.id.textViewFirstName);
		TextView lastNameTextTitle = (TextView) findViewById(R.id.textViewLastName);
		TextView emailTextTitle = (TextView) findViewById(R.id.textViewEmail);
		TextView emailConfirmTextTiltle = (TextView) findViewById(R.id.textViewEmailConfirm);
		// Spinner labels come from each RightSpinner's own description view rather than the
		// layout.
		TextView country = countries.getMyDescription();
		TextView caseType = caseTypes.getMyDescription();
		TextView caseTypeIssue = caseIssue.getMyDescription();
		TextView description = (TextView) findViewById(R.id.textViewDescription);

		userNameT.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_UserName) + "<font color=#ff0000>*</font>"));
		firstNameTextTitle.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_FirstName)
				+ "<font color=#ff0000>*</font>"));
		lastNameTextTitle.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_LastName)
				+ "<font color=#ff0000>*</font>"));
		emailTextTitle.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_Email)
				+ "<font color=#ff0000>*</font>"));
		emailConfirmTextTiltle.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_EmailConfirm)
				+ "<font color=#ff0000>*</font>"));
		country.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_Country)
				+ "<font color=#ff0000>*</font>"));
		caseType.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_CaseType)
				+ "<font color=#ff0000>*</font>"));
		caseTypeIssue.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_IssueType)
				+ "<font color=#ff0000>*</font>"));

		description.setText(Html.fromHtml(getResources().getString(
				R.string.FeedBack_Description)
				+ "<font color=#ff0000>*</font>"));

		// Both email fields get the same account name, so they match until the user edits one.
		emailE.setText(Tools.getGoogleAccountName(this));
		emailConfirmE.setText(Tools.getGoogleAccountName(this));

		// The issue spinner starts disabled and gray.
		caseIssue.setEnabled(false);
		caseIssue.setTextColor(Color.GRAY);

		// Must run after userNameT and userNameE exist, since it may hide them.
		existUserName = controlUserAndPass(getApplicationContext(), true);
		// Data pre roletacie menu,
		// povolene polozky od 1 do 10 aby boli v logickom slede
		values = new HashMap();
		// pre 1 - aktivacia
		values.put(1, R.array.case_issue_activation);
		// pre 2 - heslo
		values.put(2, R.array.case_issue_username);
		// pre 3 - antispam
		values.put(3, R.array.case_issue_antispam);
		// pre 4 - anti theft
		values.put(4, R.array.case_issue_antitheft);
		// pre 5 - bezpecnostny audit
		values.put(5, R.array.case_issue_security);
		// pre 6 - uninstall
		values.put(6, R.array.case_issue_uninnstall);
		// pre 7 - threat + firewall
		values.put(7, R.array.case_issue_thread);
		// pre 8 - graficke rozhranie programu + performance
		values.put(8, R.array.case_issue_other);
		// pre 9 - update
		values.put(9, R.array.case_issue_update);

		// The extra entry appended below lands at the position equal to the array length; it pairs
		// with key 10 here and with keys 101 to 103 in convertMap.
		ArrayList<String> listData = new ArrayList<String>();
		String[] arrayResources = getResources().getStringArray(
				R.array.case_types);

		for (int i = 0; i < arrayResources.length; i++) {
			listData.add(arrayResources[i]);
		}

		// Feature 1 is checked first, so when both are active only the market entry and its issues
		// are added; with neither, no tenth case type exists.
		if (FeatureChecker.isFeatureActive(1)) {
			listData.add(myContext.getResources().getString(
					R.string.FeedBack_Case_Market));

			values.put(10, R.array.case_issue_market);

		} else if (FeatureChecker.isFeatureActive(3)) {
			listData.add(myContext.getResources().getString(
					R.string.issue_remote_0));

			values.put(10, R.array.case_issue_era);

		}

		// The listener is attached after the adapter is set.
		caseTypes.setAdapter(listData);
		caseTypes.setListener(new CaseTypeSelectListener(this));

	}

	/**
	 * Fills convertMap with codes keyed by case-type position followed by issue position, from
	 * "11" to "93" for the fixed types. Keys 101 to 103 depend on the same feature checks, in the
	 * same order, as the extra case type added in init, so the spinner entry and its codes agree.
	 */
	private void initShorcuts() {
		// ActivationPCMail / ActivationNotRes
		// SerialNumberNotValid
		convertMap.put("11", "Actpcmail");
		convertMap.put("12", "SNnotvalid");
		// UsernamePasswordBad / UsernamePasswordUnknown / UsernamePasswordExpired
		convertMap.put("13", "BadUP");
		convertMap.put("14", "UnknownUP");
		convertMap.put("15", "UPexpired");
		// Unknow issue with Activation
		convertMap.put("16", "Actnotres");
		// Other issues with Activation
		convertMap.put("17", "Otheractivate");

		// Security password forgotten or unregistered email / Security
		// password could not be unlocked / Other issues with Security
		// password
		convertMap.put("21", "SPforgotten");
		convertMap.put("22", "SPnotunlock");
		convertMap.put("23", "Othersecpassword");

		// Antispam Incoming calls / Antispam Incoming SMS / MMS / Other
		// issues-antispam
		convertMap.put("31", "Ascalls");
		convertMap.put("32", "AsSMS");
		convertMap.put("33", "AsMMS");
		convertMap.put("34", "Otherantispam");

		// Anti theft Anti-Theft SIM card detection / Anti-Theft SMS
		// message from unknown phone number / Anti-Theft persistent mode
		// Other issues Anti-Theft
		convertMap.put("41", "ATSIM");
		convertMap.put("42", "ATSMS");
		convertMap.put("43", "ATSPrst");
		convertMap.put("44", "Otherantitheft");

		// Security Audit Security Audit output / SecurityAudit Task
		// Manager Other issues Security Audit
		convertMap.put("51", "SAdata");
		convertMap.put("52", "SAtaskmgr");
		convertMap.put("53", "Othersecaudit");

		// Threat Installation fails / Other Threat download issues
		convertMap.put("61", "Installfails");
		convertMap.put("62", "Otherdownload");

		// Threat Undetected threat (malware) / Uncleanable threat /
		// FalsePositive / Other Threat issues
		convertMap.put("71", "Undetected");
		convertMap.put("72", "Uncleanable");
		convertMap.put("73", "Falsepositive");
		convertMap.put("74", "OtherThreat");

		// Graphical user interface Issues with General / Issues
		// (crashes, deadlocks, ...) with other programs (Firewall)
		convertMap.put("81", "GUI");
		convertMap.put("82", "Otherprog");

		// Update Unknown download error Update fails Other update issues
		convertMap.put("91", "UPDerror");
		convertMap.put("92", "UPDfails");
		convertMap.put("93", "Otherupdate");

		// 10x mrl
		if (FeatureChecker.isFeatureActive(1)) {
			// MARKET from 101 - 103
			convertMap.put(String.valueOf(101), "Marketactfail");
			// Keys 101 to 103 are case type 10 with issues 1 to 3.
			convertMap.put(String.valueOf(102), "Marketbuyfail");
			convertMap.put(String.valueOf(103), "OtherMarket");
			// 10x era
		} else if (FeatureChecker.isFeatureActive(3)) {

			// The same three keys take the other code set when feature 3 is active and feature 1
			// is not.
			convertMap.put(String.valueOf(101), "EraConfiguration");
			convertMap.put(String.valueOf(102), "EraUpgrade");
			convertMap.put(String.valueOf(103), "OtherEra");

		}
	}

	/**
	 * Dismisses a progress dialog if one is set, so it is not left on screen after the activity
	 * stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
	}

}

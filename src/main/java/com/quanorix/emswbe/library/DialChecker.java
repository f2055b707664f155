package com.quanorix.emswbe.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;

import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.List;

/**
 * Activity that checks dialed numbers and asks the user before forwarding USSD requests.
 */
public class DialChecker extends Activity implements View.OnClickListener {

	private TextView m_textThreatFound;
	private Button m_NoButton;
	private Button m_YesButton;
	private List<ResolveInfo> m_list = null;
	private String m_originalNumber;

	
	/**
	 * Removes the TEL: prefix from the given string.
	 * @param original_number - the string to be stripped.
	 * @return the part after the first colon, or the original string if there is none.
	 */
	protected String RemoveTel(String original_number) {
		String[] strArray1 = original_number.split(":");
		if (1 < Array.getLength(strArray1)) {
			return strArray1[1];
		}
		return original_number;
	}

	/**
	 * Checks whether the string is USSD request.
	 * @param original_number
	 * @return {@code true} if the string starts and ends with * or #.
	 */
	protected boolean isUssd(String original_number) {
		// a. check for * or # at beginning
		if (original_number.regionMatches(0, "*", 0, 1) || original_number.regionMatches(0, "#", 0, 1)) {
			// * or # at beginning
			if (original_number.regionMatches(original_number.length() - 1, "*", 0, 1)
					|| original_number.regionMatches(original_number.length() - 1, "#", 0, 1)) {
				// and at the end 
				return true;
			}
		}
		return false;
	}
	

	@Override
	public void onClick(View v) {
		if (R.id.ButtonAntivirusThreatDone == v.getId()) {
			sendDialIntent(m_originalNumber, m_list);
		}
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dial_checker);

		m_textThreatFound = (TextView)findViewById(R.id.textThreatFound);
		
		m_YesButton = (Button)findViewById(R.id.ButtonAntivirusThreatDone);
		m_YesButton.setOnClickListener(this);
		m_YesButton.setText(R.string.Button_Yes);		
		m_NoButton = (Button)findViewById(R.id.ButtonAntivirusThreatCancel);
		m_NoButton.setOnClickListener(this);
		m_NoButton.setText(R.string.Button_No);
		
		this.onNewIntent(this.getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		m_originalNumber = intent.getDataString();

		PackageManager pm = this.getPackageManager();

		// check if device has a phone
		if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			//is not phone, close activity
			this.finish();
			return;
		}
		// check if there is an app to open this special format
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(m_originalNumber));
		m_list = pm.queryIntentActivities(dialIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (m_list == null || m_list.isEmpty()) {
			this.finish();
			return;
		}

		// check if a ussd request
		String intentNumber =  URLDecoder.decode(m_originalNumber);
		intentNumber = RemoveTel(intentNumber);		
		if (true != isUssd(intentNumber)) {
			// dial intent, just forward
			sendDialIntent(m_originalNumber, m_list); 
			this.finish();
			return;
		}

		// user's choice
		String alertDialogText =
			getResources().getString(R.string.USSD_Threat_Text_1_1) +
				TextUtils.htmlEncode(intentNumber) +
			getResources().getString(R.string.USSD_Threat_Text_1_2);
		m_textThreatFound.setText(Html.fromHtml(alertDialogText));

	}

	
	/**
	 * Allows to send a dial intent with specified data.
	 * @param data
	 * @param infoList
	 */
	protected void sendDialIntent(String data, List<ResolveInfo> infoList) {
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse(data));

		if (infoList != null && infoList.size() == 1) {
			// if this is only the one dialer installed, force it
			dialIntent.setClassName(
					infoList.get(0).activityInfo.packageName,
					infoList.get(0).activityInfo.name);
		}

		startActivity(dialIntent);
	}
	
}

/*
 * Shows an about screen with the software and virus database versions, the last database update
 * time, the license status and the product type. onCreate inflates the layout and swaps in the
 * alternate banner and app name when feature 3 is active. It also caches the text views, takes the
 * application as the activation status provider and tiles a gray pattern as the background.
 * onStart rebuilds every text from the helper methods each time the screen becomes visible, so the
 * texts reflect changes made while it was hidden.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.core.ActivationStatus;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.update.virusdb.UpdateTimestamp;

import java.util.Date;

public class AboutActivity extends Activity
{
	private TextView myTextViewLastUpdate;
	private TextView myTextViewVersionInfo;
	private TextView myTextViewLicense;
	private TextView myTextViewLicenseType;

	ActivationStatusProvider myLicenceState;
	
	/**
	 * With no provider, the result is the NotPossible text. If the license is not activated, it is
	 * the header text. An active license gives its expiration date in GMT, or the header text if
	 * no state or date is available. An inactive license gives the Expired text.
	 */
	private String getActivation()
	{
		String ret = getResources().getString(R.string.Main_About_Dialog_NotPossible);
		
		if (null != myLicenceState)
		{
			try
			{
				ActivationState s = myLicenceState.getStateObj();

				String typ = getResources().getString(R.string.ActivationTypeActivity_Heaader);
				ret = typ;

				if(!ActivationStatus.NotActivated.equals(myLicenceState.getState()))
				{
					if (myLicenceState.isLicenseActive())
					{
						if (null != s)
						{
							Date d = s.getExpirationDate();
							if (null !=d)
							{
								ret = d.toGMTString();
							}
						} 
							
					}
					else
						ret = getResources().getString(R.string.GlobalStatus_Expired);
				}
			} catch (PasswordManagerException e)
			{
				// ret keeps whatever value it held when the exception was thrown: the NotPossible
				// text if getStateObj fails, the header text if a later call fails. The message
				// and stack trace are sent through ProtectionFlags and also logged.
				ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "AboutActivity.getActivation().catch+=" + e.getMessage());
				ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904, "AboutActivity.getActivation().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
				Log.e("Ems", " getActivation UninitializedException", e);
			}
		}
		return ret;
	}
	
	private String getLastUpdateInfo()
	{
		String ret = getString(R.string.Main_About_Dialog_NotPossible);
		
		UpdateTimestamp timeStamp = new UpdateTimestamp((EmsApplication) getApplication());
		// Falls back to the NotPossible text when no update date is stored.
		if (null != timeStamp.getDate())
		{										
			ret = timeStamp.getDate().toLocaleString();
		}

		return ret;
	}

	private String getVersionInfo()
	{
		// Builds "<software version> <DB label> <database version>", using the NotPossible text in
		// place of a null database version.
		String ret = Tools.getSoftwareVersion(getApplicationContext()) + " ";
	
		ret += getResources().getString(R.string.Main_About_Dialog_DB) + " ";
		String projectVersionsDb = ScannerWrappers.getVirusDbVersion();
		if (null != projectVersionsDb) 
		{
			ret += projectVersionsDb;
		} 
		else
		{
			ret += getResources().getString(R.string.Main_About_Dialog_NotPossible);
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_about_dialog);

		if (FeatureChecker.isFeatureActive(3))
		{
			ImageView imageViewMain = (ImageView) findViewById(R.id.imageViewMain);
			imageViewMain.setImageDrawable(getResources().getDrawable(R.drawable.main_banner_title_be));
			
			TextView appName = (TextView) findViewById(R.id.textViewAppName);
			appName.setText(R.string.app_name_be);
		}
			
		myTextViewLastUpdate = (TextView) findViewById(R.id.textViewLastUpdate);
		myTextViewVersionInfo = (TextView) findViewById(R.id.textViewVersions);
		myTextViewLicense = (TextView) findViewById(R.id.textViewLicense);
		myTextViewLicenseType = (TextView) findViewById(R.id.textViewLicenseType);

		RelativeLayout relativeLayoutBackground = (RelativeLayout) findViewById(R.id.relativeLayoutBackground);
		
		// Assigned here so that getActivation, called from onStart, always has a provider.
		myLicenceState = (EmsApplication)getApplication();

		BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
		// REPEAT on both axes tiles the pattern across the whole layout rather than stretching it.
		bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		relativeLayoutBackground.setBackgroundDrawable(bitmap);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		myTextViewVersionInfo.setText(getVersionInfo());
		myTextViewLastUpdate.setText(getLastUpdateInfo());
		myTextViewLicense.setText(getActivation());

		// Feature 1 takes precedence when both features are active; with neither active, the
		// layout's own text stays.
		if (FeatureChecker.isFeatureActive(1))
			myTextViewLicenseType.setText(R.string.ProductType_Market);
		else if (FeatureChecker.isFeatureActive(2))
			myTextViewLicenseType.setText(R.string.ProductType_Web);
	}
}

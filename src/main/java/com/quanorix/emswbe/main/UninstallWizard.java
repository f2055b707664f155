/*
 * Screen before uninstalling, with a device-admin section and an uninstall button. From API 8 up,
 * each resume reads settings 7000c and 7000d. When 7000c is false it clears 7000d, sets 7000c back
 * to true, removes the app's device admin and hides the section; on success resultProtection lets
 * onPause and onDestroy write the saved 7000d value back. Gaining focus also hides the section
 * when admin is inactive or the API is below 8.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.PasswordGuardDialog;

public class UninstallWizard extends Activity {
		
	public static boolean REMOVE_FROM_WIZARD = false;
	
	ComponentName myDeviceAdminReceiver = null;
	
	int myModule;
	Intent myIntentToStart;
	Class myActivityToStart = this.getClass();
	PasswordGuardDialog myGuard;
	
	/**
	 * Value of 7000d read on resume, written back on pause or destroy only when resultProtection
	 * is true.
	 */
	boolean stateProtection = false;
	/**
	 * True only after removal and hiding both succeed; reset to false on each resume from API 8
	 * up.
	 */
	boolean resultProtection = false;
	
	DevicePolicyManager mDPM = null;
	
	Button removeButton;
	Button uninstallButton;
	
	/**
	 * Needs removeButton and uninstallButton bound in onCreate. It can run from both onResume and
	 * focus changes; a repeat call leaves the same state.
	 */
	final void hideDevAdmin(){
		//disable disactivation removing for device admin
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.hideDevAdmin() += entering method ...");

		TextView headerAdmin = (TextView) findViewById(R.id.textViewHeaderAdmin);
		headerAdmin.setVisibility(View.GONE);
		
		TextView descriptionAdmin = (TextView) findViewById(R.id.textViewDescriptionAdmin);
		descriptionAdmin.setVisibility(View.GONE);
		
		View imageAdmin = findViewById(R.id.imageViewHeaderAdmin);
		imageAdmin.setVisibility(View.GONE);
		
		removeButton.setVisibility(View.GONE);
		uninstallButton.setEnabled(true);

		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.hideDevAdmin() -= leaving method ...");

		return;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.onCreate() += entering method ...");
		
		super.onCreate(savedInstanceState);
		

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	
		setContentView(R.layout.uninstall_wizard_layout);
		
		// get DevicePolicyManager
		
		if (Tools.isApiLevelAtLeast8()){
			mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		
		removeButton = (Button)findViewById(R.id.buttonRemoveDevAdmin);
		uninstallButton = (Button)findViewById(R.id.buttonUninstall);

		removeButton.setOnClickListener(new UninstallWizardClickListener(UninstallWizard.this));
		uninstallButton.setOnClickListener(new PackageDeleteClickListener(this));
		
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.onCreate() -= leaving method ...");
		
	}
	
	@Override
	public void onDestroy()
	{
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.onDestroy() += entering method ...");
		
		super.onDestroy();
		
		if (resultProtection==true)
		{
			((EmsApplication) getApplicationContext()).getSettings().setBoolean("7000d", stateProtection);
			
			ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
					"UninstallWizard.onDestroy() -= leaving method ...");
		}
	}
	
	@Override
	public void onPause()
	{
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.onPause() += entering method ...");
		
		super.onPause();

		if (resultProtection==true)
		{
			((EmsApplication) getApplicationContext()).getSettings().setBoolean("7000d", stateProtection);
						
			ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
					"UninstallWizard.onPause() -= leaving method ...");
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.onResume() += entering method ...");
		
		if (Tools.isApiLevelAtLeast8()){
			
			ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
					"UninstallWizard.onResume() == the android version is Froyo or greater ...");
			
			myDeviceAdminReceiver = new ComponentName(this, AdminReceiver.class);
			// Both default to true when unset, so with no stored values nothing is removed.
			boolean bIsPsswd = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("7000c", true);
						
			stateProtection = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("7000d", true);
			// Reset so a pause after a skipped or failed removal writes nothing back.
			resultProtection = false;
			
			if (bIsPsswd==false)
			{
				ProtectionFlags.getInstance().sendLog(128, 0, 50331904,
						"UninstallWizard.onResume() == bIsPsswd = "+String.valueOf(bIsPsswd));
				
				// Cleared before removal, while the read value stays in stateProtection for
				// onPause and onDestroy to restore.
				if (stateProtection == true){
					((EmsApplication) getApplicationContext()).getSettings().setBoolean("7000d", false);
				}

				// 7000c is set to true before removeActiveAdmin runs, so it stays true even when
				// removal throws.
				try{
					((EmsApplication) getApplicationContext()).getSettings().setBoolean("7000c", true);
					mDPM.removeActiveAdmin(myDeviceAdminReceiver);
					hideDevAdmin();
					
					resultProtection = true;
				}
				catch (Exception e) {
					if (LogFile.loggingEnabled){
						e.getMessage();
					}
				}
			}
		}
		
		ProtectionFlags.getInstance().sendLog(128, 268435456, 50331904,
				"UninstallWizard.onResume() -= leaving method ...");
		return;
	}
	
	public void onWindowFocusChanged(boolean hasfocus)
	{
		if (hasfocus==true)
		{
			// DevicePolicyManager exists only from API 8, so below that the section is always
			// hidden.
			if (!Tools.isApiLevelAtLeast8())
			{	
				hideDevAdmin();
			}
			else
			{
				DevicePolicyManager mDevPolicyMan = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
				boolean isActivated = mDevPolicyMan.isAdminActive(new ComponentName(this, com.quanorix.emswbe.antitheft.receiver.AdminReceiver.class));
						
				if (isActivated==false) hideDevAdmin();
			}
		}
	}
		
	
}

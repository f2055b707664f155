/*
 * Screen with one check box that turns notifications on or off. onStart loads the box from setting
 * 20006, default true, and Back or the Done menu item writes it back and tells
 * NotificationController to refresh with that value. Cancel closes without saving.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.settings.Preferences;

public class NotifiSettings extends Activity{

	RightCheckBox myCheckbox;
	Preferences mySettings;
	ActivationStatusProvider myLicenceState;
	
	/**
	 * Only saves and refreshes; closing is left to the caller, either finish after Done or the
	 * default Back handling.
	 */
	private void showPreviousActivity()
	{
		mySettings.setBoolean("20006", myCheckbox.isChecked());
		NotificationController.getInstance().refresh(this ,((RightCheckBox)myCheckbox).isChecked());
	}

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	
		setContentView(R.layout.notifi_settings_layout);
		
		myCheckbox =(RightCheckBox)findViewById(R.id.checkBoxNotifiEnabled);
		
		mySettings = ((EmsApplication) getApplication()).getSettings();
		myLicenceState = ((EmsApplication) getApplication());
		
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
				
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.update_settings_menu, menu);
			
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{	
			showPreviousActivity();					
		}		
	
		// Passing Back on to the superclass lets the activity close after the value has been
		// saved.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		switch(item.getItemId())
		{	
			case R.id.Update_Menu_Settings_Done:
				showPreviousActivity();
				finish();
				break;
			
			case R.id.Update_Menu_Settings_Cancel:
				finish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	public void onStart()
	{
		super.onStart();
		
		// Both are normally set by onCreate, which runs first; the check just skips loading if
		// either is missing.
		if ((mySettings!=null) && (myCheckbox!=null))
		{	
			
			myCheckbox.setChecked(mySettings.getBoolean("20006", true));
		}
	}
	

	
}

/*
 * A two-tab screen where the user sets a password, its retyped copy and a reminder phrase, and
 * picks which features the password protects. onCreate builds the tabs, finds the views and
 * attaches the listener classes, which reach back into the package-private fields. onStart then
 * loads the stored flags and password state from PasswordManager and resets the change flags.
 * Saving runs through storeSettings, which validates the input, writes the password and flags, and
 * then notifies the rest of the app. It is reached from the Back key, the Done menu item and the
 * Apply button, and the screen closes only when storeSettings returns true.
 */
package com.quanorix.emswbe.password;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.AddDeviceAdminActivity;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.settings.Preferences;

public class PasswordTabActivity extends TabActivity  {

	/**
	 * Appended to the log tags in the PasswordManagerException handlers of storeSettings and
	 * onStart.
	 */
	private static final String LOCAL_TAG = "PasswordTabActivity";

	RightCheckBox checkBoxAntivirus;
	RightCheckBox checkBoxAntispam;
	RightCheckBox checkBoxAntitheft;
    RightCheckBox checkBoxSecurityAudit;
	RightCheckBox checkBoxDevAdmin;
	RightCheckBox checkBoxRemoteAdmin;
    EditText editTextPasswordCheck;
    EditText editTextPassword;
    EditText editTextReminderPhrase;
    Button myButtonApply;
    Button myButtonNext;
    View lastSeparator;
    /**
     * Starts true, so the first click on the password field empties it, including the
     * FAKE_PASSWORD text that onStart puts there.
     */
    boolean myIsFirstTime = true;
    /**
     * Reset to false in onCreate and onStart; storeSettings only checks the retyped copy and saves
     * or clears the password while this is true.
     */
    boolean myPasswordChanged;
    boolean myReminderPhraseChanged;

    /**
     * Written into the password field by onStart when a password already exists, so the real
     * password is never shown; it is saved only if myPasswordChanged becomes true.
     */
    private static String FAKE_PASSWORD = "AAAAAAAA";
    /**
     * Assigned only on API level 8 or higher, and read in storeSettings only under the same check.
     */
    private DevicePolicyManager myDevicePolicyMgr;
    
    TabHost myTabHost;
    
    Preferences mySettings;
    
    /**
     * Builds one tab with a custom indicator inflated from tab_indicator; the content is a view id
     * in the current layout, so it must run after setContentView.
     */
    private void addTab(int title, int content) {
		try {
			// The tag is "tab" followed by the decimal value of the title resource id.
			TabHost.TabSpec spec = myTabHost.newTabSpec("tab" + title);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The tab widget is passed as parent only for layout parameters; attachToRoot is false
            // because addTab attaches the indicator itself.
            View view = inflater.inflate(R.layout.tab_indicator, getTabWidget(), false);
    		((TextView)view.findViewById(R.id.title)).setText(title);
            
            spec.setIndicator(view);
			spec.setContent(content);
			myTabHost.addTab(spec);
		} catch (Exception e){
			Log.e("----PASSWORD TAB ACTIVITY----",String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
    }
    
    /*(non-Javadoc)
     * Creates activity based on data provided
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Any exception in this block is logged at debug level, and setup stops at the step that
        // threw.
        try{
        	// The no-title feature has to be requested before setContentView.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.password_layout);
            
            mySettings  =  ((EmsApplication) getApplication()).getSettings();
                       
            // Available only after setContentView, because the TabHost comes from password_layout.
            myTabHost = getTabHost();
            
            // Add tabs
        	addTab(R.string.Password_MainTab_Name, R.id.passwordSettingsLayout);
        	addTab(R.string.Password_OptionsTab_Name, R.id.passwordOptionsSettingsLayout);
        	    	
        	// The device policy service is used only on API level 8 and above.
        	if (Tools.isApiLevelAtLeast8()) {
        		myDevicePolicyMgr = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        	}        		
        	         
            // Tab 0 is the password tab, the first one added.
            myTabHost.setCurrentTab(0);
            
            myPasswordChanged = false;
            myReminderPhraseChanged = false;

        	checkBoxAntivirus = (RightCheckBox) findViewById(R.id.checkBoxPasswAntivirus);
            checkBoxAntispam = (RightCheckBox) findViewById(R.id.checkBoxPasswAntispam);
            checkBoxAntitheft = (RightCheckBox) findViewById(R.id.checkBoxPasswAntitheft);
            checkBoxSecurityAudit = (RightCheckBox) findViewById(R.id.checkBoxPasswSecurityAudit);
            checkBoxDevAdmin = (RightCheckBox) findViewById(R.id.checkBoxShowNotification);
            checkBoxRemoteAdmin= (RightCheckBox) findViewById(R.id.checkBoxRemoteAdmin);
            editTextReminderPhrase = (EditText) findViewById(R.id.edittextReminderPhrase);
            editTextPasswordCheck = (EditText) findViewById(R.id.edittextPasswordRetype);
            editTextPassword = (EditText) findViewById(R.id.edittextPassword);
            myButtonApply = (Button) findViewById(R.id.buttonApply);
            myButtonNext = (Button) findViewById(R.id.buttonNext);

            // Moving focus from the password field in any direction goes to the retype field.
            editTextPassword.setNextFocusDownId(R.id.edittextPasswordRetype);            
            editTextPassword.setNextFocusLeftId(R.id.edittextPasswordRetype);
            editTextPassword.setNextFocusRightId(R.id.edittextPasswordRetype);
            editTextPassword.setNextFocusUpId(R.id.edittextPasswordRetype);
            
            lastSeparator = findViewById(R.id.lastSeparator);
            
            
            myButtonNext.setOnClickListener(new SwitchToOptionsTabListener(this));
            myButtonApply.setOnClickListener(new SaveAndCloseListener(this));
            editTextPassword.addTextChangedListener(new PasswordTextWatcher(this));
            editTextPassword.setOnClickListener(new ClearFirstPasswordListener(this));
            editTextReminderPhrase.addTextChangedListener(new ReminderPhraseTextWatcher(this));
            
            // The antispam check set here does not last, because onStart runs after onCreate and
            // sets every checkbox from the stored flags.
            if (Tools.isApiLevelAtLeast8()) {          	            	
            	checkBoxDevAdmin.setVisibility(View.VISIBLE);
            	checkBoxAntispam.setChecked(true);            
            	lastSeparator.setVisibility(View.VISIBLE);
            } else {
            	checkBoxDevAdmin.setVisibility(View.GONE);
            	lastSeparator.setVisibility(View.GONE);
            }

            // hide remote admin checkbox if feature deactivated
            if(FeatureChecker.isFeatureActive(3)){            	
            	checkBoxRemoteAdmin.setVisibility(View.VISIBLE);            	
            } else {
            	checkBoxRemoteAdmin.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
        
    }
        
	/*(non-Javadoc)
	 * Displays a dialog with the given title and message
	 */
	private void showPasswordDialog(int aTitle, int aMessage){
		// The dialog has a single OK button, and DismissDialogListener closes it.
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setMessage(aMessage)
		.setTitle(aTitle)
		.setNeutralButton(R.string.Button_Ok, new DismissDialogListener(this))
		.show();
	}

	/*(non-Javadoc)
	 * Closes the activity. If aResult is set to true, settings are stored first
	 * and the activity is closed only if storing succeeded.
	 * @param aResult	True if settings should be stored before closing
	 */
	final void showPreviousActivity(boolean aResult) {	
		// Short-circuits: with aResult false nothing is stored and the activity closes; with true
		// it closes only if storeSettings returns true.
		if (!aResult || storeSettings()) {
			finish();	
		}
	}

	/**
	 * Returns true after a full save; returns false after showing a dialog for an empty,
	 * mismatched or unsavable password, and the activity then stays open.
	 */
	private boolean storeSettings() {
		try {
			boolean result = false;
			
			// Trimmed, so a password of two spaces counts as empty; with antispam checked that
			// shows the empty-password dialog. The remote admin box is not in this list.
			if(		editTextPassword.getText().toString().trim().length() < 1
				&& 	(		checkBoxAntivirus.isChecked() ||
							checkBoxAntispam.isChecked() ||
							checkBoxAntitheft.isChecked() ||
                            checkBoxSecurityAudit.isChecked() ||
                            checkBoxDevAdmin.isChecked())) {
				showPasswordDialog(R.string.Password_EmptyPassword_Dialog_Title,R.string.Password_EmptyPassword_Dialog_Text);
			}
			else if(myPasswordChanged && !editTextPassword.getText().toString().trim().equals(editTextPasswordCheck.getText().toString().trim())){
				//Passwords do not match
				showPasswordDialog(R.string.Password_NotMatchPassword_Dialog_Title, R.string.Password_NotMatchPassword_Dialog_Text);
			} else {
				
				// The reminder phrase text is stored through setPasswordHash, and getPasswordHash
				// reads it back in onStart.
				if(myReminderPhraseChanged){
					PasswordManager.init(this).setPasswordHash(editTextReminderPhrase.getText().toString());
				}
				
				// Any exception while clearing or saving the password shows the wrong-password
				// dialog and returns false before any flags are written.
				try {
					if(myPasswordChanged){						
						// Both fields blank removes the password. This point is reached only when
						// no protection checkbox except remote admin is checked.
						if(editTextPassword.getText().toString().trim().length() == 0 && editTextPasswordCheck.getText().toString().trim().length() == 0){
							PasswordManager.init(this).clearPassword();
						}
						else {
							// Password changed and everything OK, store it						
							PasswordManager.init(this).savePassword(editTextPassword.getText().toString().trim());
						}
					}
				} catch (Exception e) {
					showPasswordDialog(R.string.Password_WrongPassword_Dialog_Title,R.string.Password_WrongPassword_Dialog_Text);
					Log.d("EMS_PASSWORD" + "PasswordTabActivity",String.valueOf(e.getMessage()));
					return result;
				}
				
				// store password flags
				PasswordManager.init(this).setFlag(2, checkBoxAntispam.isChecked());
				// Each checkbox maps to one power-of-two flag, the same values onStart reads: 1
				// antivirus, 2 antispam, 4 antitheft, 8 security audit, 16 remote admin, 32 device
				// admin.
				PasswordManager.init(this).setFlag(4, checkBoxAntitheft.isChecked());
				PasswordManager.init(this).setFlag(1, checkBoxAntivirus.isChecked());
                PasswordManager.init(this).setFlag(8, checkBoxSecurityAudit.isChecked());
                PasswordManager.init(this).setFlag(16, checkBoxRemoteAdmin.isChecked());
                PasswordManager.init(this).setFlag(32, checkBoxDevAdmin.isChecked());
				
                // save password data
                PasswordManager.init(this).savePasswordData();
                
                // add device admin immidiatelly if needed
            	if (Tools.isApiLevelAtLeast8()) {    
                    // Tells whether AdminReceiver is currently an active device administrator.
                    boolean mIsAdminActive = myDevicePolicyMgr.isAdminActive(new ComponentName(this,AdminReceiver.class));
                	// Checked but not yet active: sets the "7000d" setting, opens
                	// AddDeviceAdminActivity and finishes this activity. The method still goes on
                	// and returns true.
                	if( checkBoxDevAdmin.isChecked() && mIsAdminActive == false ) {	
                		mySettings.setBoolean("7000d", true);
                		Intent r = new Intent(this.getApplicationContext(), AddDeviceAdminActivity.class);
                		startActivity(r);     
                		finish();
                	} else if ( checkBoxDevAdmin.isChecked() == true && mIsAdminActive == true) {                        
                        // Failures to set flag 32 on these branches are only printed, so they do
                        // not fail the save.
                        try {
                            PasswordManager.init(this).setFlag(32, true);
                        } catch (PasswordManagerException e) {
                            e.printStackTrace();
                        } 
                    } else if (checkBoxDevAdmin.isChecked() == false ) { 
                    	try {
                            PasswordManager.init(this).setFlag(32, false);
                        } catch (PasswordManagerException e) {
                            e.printStackTrace();
                        }            
                    }
            	}
            	
            	// restart antitheft service
            	Tools.notifySettingsChanged(this);
            	
            	// Recomputes the security status once the new flags are stored and the change has
            	// been announced.
            	SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
                result = true;
			}
			return result;
		} catch (PasswordManagerException e) {
			Log.d("EMS_ANTITHEFT" + PasswordTabActivity.LOCAL_TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			// A PasswordManager failure outside the inner try ends the app with a RuntimeException
			// instead of returning false.
			throw new RuntimeException("Cannot continue running application without a proper PasswordManager");
		}    	
	}

	
	
	/*(non-Javadoc)
	 * Creates menu
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//inflates options 
		MenuInflater mi = new MenuInflater(this);
		// Provides the Done and Cancel items that onOptionsItemSelected handles.
		mi.inflate(R.menu.password_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * Handle special "back button"
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed=false;

		switch (keyCode){
		// Back is always consumed, so the default back handling never runs; the activity closes
		// only if storeSettings succeeds and otherwise stays open with the dialog.
		case KeyEvent.KEYCODE_BACK:
			if (storeSettings()){
				finish();
			}
			consumed = true;
				break;
			
		}
		// Keys other than Back report not consumed.
		return consumed;
	}

	/*(non-Javadoc)
	 * Handles menu operations
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		// Done stores the settings before closing; Cancel closes without storing. The return value
		// comes from super in both cases.
		case R.id.Password_Menu_Done:
			showPreviousActivity(true);
			break;
		case R.id.Password_Menu_Cancel:
			showPreviousActivity(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try {
			// Runs each time the activity starts, so every checkbox shows the stored flags and
			// unsaved checkbox changes are lost.
			checkBoxAntivirus.setChecked(PasswordManager.init(PasswordTabActivity.this).isFlagSet(1));
			checkBoxAntispam.setChecked(PasswordManager.init(PasswordTabActivity.this).isFlagSet(2));
			checkBoxAntitheft.setChecked(PasswordManager.init(PasswordTabActivity.this).isFlagSet(4));
			checkBoxSecurityAudit.setChecked(PasswordManager.init(PasswordTabActivity.this).isFlagSet(8));
            checkBoxRemoteAdmin.setChecked(PasswordManager.init(this).isFlagSet(16));
            checkBoxDevAdmin.setChecked(PasswordManager.init(this).isFlagSet(32));
            
			// The field keeps its current text when no phrase is stored.
			if(PasswordManager.init(PasswordTabActivity.this).getPasswordHash() != null){
				editTextReminderPhrase.setText(PasswordManager.init(PasswordTabActivity.this).getPasswordHash());
			}
			
			// When a password exists, the Apply and Next buttons are hidden, which leaves the Back
			// key or the Done menu item to save.
			if(PasswordManager.init(PasswordTabActivity.this).isPasswordSet()){
				editTextPassword.setText(PasswordTabActivity.FAKE_PASSWORD);
				this.myButtonApply.setVisibility(View.GONE);
				this.myButtonNext.setVisibility(View.GONE);
			}
			// setText above notifies the text watchers attached in onCreate; resetting the flags
			// here means only edits made after loading can leave them set.
			myPasswordChanged = false;
			myReminderPhraseChanged = false;
		} catch (PasswordManagerException e) {
			Log.d("EMS_ANTITHEFT" + PasswordTabActivity.LOCAL_TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			// Fails the same way storeSettings does when PasswordManager cannot be used.
			throw new RuntimeException("Cannot continue running application without a proper PasswordManager");
		}
	}	
	
}

/*
 * Loads the anti-theft settings into a screen with a force-disable checkbox, an enable checkbox
 * and an alert SMS text field, and writes them back on request. onCreate fills the widgets from
 * the application settings and sets which dependent views show. On a non-CDMA device the
 * force-disable box is locked checked and the dependent views are hidden. On a CDMA device those
 * views show at creation only when the stored "70001" flag is false. The back key and the Done
 * menu item both call storeSettings and then finish, while Cancel finishes without saving.
 * storeSettings copies both flags into SecurityStatusChecker and then notifies listeners through
 * Tools.
 */
package com.quanorix.emswbe.antitheft;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.NotificationActivity;
import com.quanorix.emswbe.library.gui.RightCheckBox;

public class SettingsActivity extends NotificationActivity
{
    protected RightCheckBox myForceDisableSimMatching;
    protected RightCheckBox myEnableSimMatching;
    TextView myAlertSMSText;
    TextView myTextViewAlertSMSTextInfo;
    protected EditText      mySmsText;
    protected View          myLine2;
    
    /**
     * inApply true saves the checkbox and text values before closing. false closes and drops any
     * edits, because nothing has been written yet.
     */
    private void showPreviousActivity(boolean inApply)
    {
        if (inApply)
        {    
            storeSettings();         
        }
        finish();
    }
         
    private void storeSettings() 
    {
        // The force-disable box decides everything else: its value is saved under "70001" and
        // passed to the checker as the anti-theft-disabled state.
        boolean disableSim = myForceDisableSimMatching.isChecked();
        ((EmsApplication) getApplicationContext()).getSettings().setBoolean("70001", disableSim);
        SecurityStatusChecker.getInstance((EmsApplication) getApplication()).setAntiTheftDisabled(disableSim);
        // The enable box is read only while force-disable is unchecked. Otherwise "70002" and the
        // cloud state are forced to false, so after a save "70002" is never true while "70001" is
        // true.
        if (disableSim == false) 
        {                     
            boolean enableCloud = myEnableSimMatching.isChecked();
            SecurityStatusChecker.getInstance((EmsApplication) getApplication()).setCloudEnabled(enableCloud);
            ((EmsApplication) getApplicationContext()).getSettings().setBoolean("70002", enableCloud);        
        }
        else 
        {
            ((EmsApplication) getApplicationContext()).getSettings().setBoolean("70002", false);
            SecurityStatusChecker.getInstance((EmsApplication) getApplication()).setCloudEnabled(false);
        }
        // The SMS text is written only when it differs from the stored string, so an unchanged
        // field causes no write. A null stored value would throw here.
        if (!((EmsApplication) getApplicationContext()).getSettings().getString("40070006").equals(mySmsText.getText().toString()))        
            ((EmsApplication) getApplicationContext()).getSettings().setString("40070006", mySmsText.getText().toString());
        
        // The status query and the change notification run last, after all settings and checker
        // states above have been set.
        SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();      
        Tools.notifySettingsChanged(getApplicationContext());
    }
    
    @Override
    public void onCreate(Bundle inSavedInstanceState)
    {
        super.onCreate(inSavedInstanceState);
        
        try
        {   
            // requestWindowFeature has to come before setContentView, because Android rejects
            // feature requests once content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antitheft_settings_layout);
            
            myAlertSMSText = (TextView) findViewById(R.id.TextViewAlertSMSText);
            myTextViewAlertSMSTextInfo = (TextView) findViewById(R.id.TextViewAlertSMSTextInfo);
            myForceDisableSimMatching = (RightCheckBox) findViewById(R.id.checkBoxForceDisableSimMatching);
            myEnableSimMatching = (RightCheckBox) findViewById(R.id.checkBoxEnableSimMatching);
            mySmsText = (EditText) findViewById(R.id.edittextSmsText);
            
            mySmsText.setText( ((EmsApplication) getApplicationContext()).getSettings().getString("40070006"));
            myLine2 = (View) findViewById(R.id.imageViewHeader2);
        
            // Off CDMA the box is disabled and grayed. It stays checked whatever value is
            // stored.
            if (!Tools.isCdmaDevice(this))
            {
              // This block is overridden by the setChecked on the next lines, but it also disables
              // and grays the box, and those two effects stay.
              myForceDisableSimMatching.setChecked(true);
              myForceDisableSimMatching.setEnabled(false);
              myForceDisableSimMatching.setTextColor(getResources().getColor(R.color.dialog_gray));
            } 
            
            boolean simMatchingInitiallyDisabled = ((EmsApplication) getApplicationContext()).getSettings().getFlag("70001");        
            // The result is checked whenever the device is not CDMA. On CDMA it follows the stored
            // flag, so a CDMA device with "70001" false starts unchecked.
            myForceDisableSimMatching.setChecked( !Tools.isCdmaDevice(this) || ((EmsApplication) getApplicationContext()).getSettings().getFlag("70001"));
            // This uses the flag read before the checkbox was set, so only a CDMA device with the
            // flag false shows the enable box, the SMS text field, its labels and the second
            // header line.
            if (Tools.isCdmaDevice(this) && !simMatchingInitiallyDisabled)
            {
                myEnableSimMatching.setVisibility(View.VISIBLE); 
                myEnableSimMatching.setChecked(((EmsApplication) getApplicationContext()).getSettings().getFlag("70002"));
                mySmsText.setVisibility(View.VISIBLE);
                myLine2.setVisibility(View.VISIBLE);
                myAlertSMSText.setVisibility(View.VISIBLE);
                myTextViewAlertSMSTextInfo.setVisibility(View.VISIBLE);
            }
            else
            {
                myEnableSimMatching.setVisibility(View.GONE);
                mySmsText.setVisibility(View.GONE);
                myLine2.setVisibility(View.GONE);
                myAlertSMSText.setVisibility(View.GONE);
                myTextViewAlertSMSTextInfo.setVisibility(View.GONE);
            }
            
            // The listener is attached only after the initial checked, enabled and visibility
            // states are set.
            myForceDisableSimMatching.setListener(new SimCheckListener(this));
            
        }
        catch (Exception ex)
        {
            // Any exception during setup is logged twice, once with its message and once with its
            // stack trace, and the activity stays open with whatever views were assigned before
            // the failure.
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,       
                                                          "SettingsActivity.onCreate().catch+="+ex.getMessage());  
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,       
                                                          "SettingsActivity.onCreate().printStackTrace+="+ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            Log.d("EMS_GUI", String.valueOf(ex.getMessage()));
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antitheft_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override 
    public boolean onKeyDown(int inKeyCode, KeyEvent inKeyEvent )
    {
        boolean ret = false; 

        // Back saves just like Done. Every other key returns false without being handled here.
        if ( inKeyCode == KeyEvent.KEYCODE_BACK )
        { 
            storeSettings();         
            finish();
            ret = true; 
        }   
        return ret; 
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem inItem) 
    {
        switch (inItem.getItemId()) 
        {
        case R.id.Antitheft_Menu_Done:
            showPreviousActivity(true);
            break;

        case R.id.Antitheft_Menu_Cancel:
            showPreviousActivity(false);
            break;
        }
        // Both menu items finish the activity here, and the result still comes from the
        // superclass.
        return super.onOptionsItemSelected(inItem);
    }
}

/*
 * Shows two checkboxes that turn the SMS-command options on or off, together with help texts
 * listing the command formats. The options are stored as the flags "70003" and "70004". onCreate
 * only inflates the layout and finds the views. onStart fills every text and sets both boxes from
 * the stored flags each time the activity becomes visible, so a restart resets any unsaved
 * checkbox changes. The back key and Done save both flags and finish, while Cancel finishes
 * without saving.
 */
package com.quanorix.emswbe.antitheft;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.gui.NotificationActivity;
import com.quanorix.emswbe.library.gui.RightCheckBox;

public class SmsCommandsActivity extends NotificationActivity
{
    protected RightCheckBox myEnableSmsCmd;
    protected RightCheckBox myEnableSmsRstCmd;
    protected TextView      mySmsCommandsNote;
    
    /**
     * true saves both checkbox states before closing, and false closes and leaves the stored flags
     * untouched.
     */
    private void showPreviousActivity(boolean inApply)
    {
        if (inApply)
            storeSettings();
        finish();
    }
    
    /**
     * The two flags are written independently, so the reset-command flag is saved even when the
     * main SMS-command box is unchecked.
     */
    private void storeSettings()
    {
        boolean enableSmsCmd = myEnableSmsCmd.isChecked();
        ((EmsApplication) getApplicationContext()).getSettings().setBoolean("70003", enableSmsCmd);
        
        boolean enableSmsRstCmd = myEnableSmsRstCmd.isChecked();
        ((EmsApplication) getApplicationContext()).getSettings().setBoolean("70004", enableSmsRstCmd);
    }
    
    @Override
    public void onCreate(Bundle inSavedInstanceState)
    {
        super.onCreate(inSavedInstanceState);
        
        try
        {
            // The feature request must come before setContentView, because a window feature cannot
            // be requested once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antitheft_smscommands_layout);
            
            myEnableSmsCmd = (RightCheckBox) findViewById(R.id.checkBoxEnableSmsCommands);
            myEnableSmsRstCmd = (RightCheckBox) findViewById(R.id.checkBoxEnableRemoteResetSmsCommand);
            mySmsCommandsNote = (TextView) findViewById(R.id.textViewSmsCommandsNote);
        }
        catch (Exception ex)
        {
            // A setup failure is only written to the debug log, and no remote log is sent as in
            // the other screens.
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
    public boolean onKeyDown(int inKeyCode, KeyEvent inKeyEvent)
    {
        boolean ret = false;
        
        // Back has the same effect as Done: save and then finish. Other keys return false.
        if (inKeyCode == KeyEvent.KEYCODE_BACK)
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
        return super.onOptionsItemSelected(inItem);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // The default help-text resources are replaced by the ERA variants when FeatureChecker
        // reports feature 3 as active. The main note text is chosen in the same branch.
        int textResIdRstNote = R.string.Antitheft_SMS_CMD_NoteRstPswd;
        int textResIdRstNote2 = R.string.Antitheft_SMS_CMD_NoteRstPswd2;
        if (FeatureChecker.isFeatureActive(3))
        {
            mySmsCommandsNote.setText(R.string.ERA_Antitheft_SMS_CMD_Note);
            textResIdRstNote = R.string.ERA_Antitheft_SMS_CMD_NoteRstPswd;
            textResIdRstNote2 = R.string.ERA_Antitheft_SMS_CMD_NoteRstPswd2;
        }
        else
            mySmsCommandsNote.setText(R.string.Antitheft_SMS_CMD_Note);
        
        // Each command line is built as prefix, space, command and then a space plus the password
        // label. The reset-password line has no password suffix. Concatenating the Html.fromHtml
        // result with a String calls its toString, so these lines are set as plain strings.
        String prefix = getResources().getString(R.string.Antitheft_SMS_CMD_prefix) + " ";
        String sufix = " " + getResources().getString(R.string.Antitheft_SMS_CMD_Password);
        ((TextView) findViewById(R.id.textViewSMS1)).setText(prefix + android.text.Html.fromHtml(getString(R.string.Antitheft_SMS_CMD_Wipe) + sufix));
        ((TextView) findViewById(R.id.textViewSMS2)).setText(prefix + android.text.Html.fromHtml(getString(R.string.Antitheft_SMS_CMD_Lock) + sufix));
        ((TextView) findViewById(R.id.textViewSMS3)).setText(prefix + android.text.Html.fromHtml(getString(R.string.Antitheft_SMS_CMD_Locate) + sufix));
        ((TextView) findViewById(R.id.textViewSMS4)).setText(prefix
                + android.text.Html.fromHtml(getString(R.string.Antitheft_SMS_CMD_ResetPsswd)));
        
        ((TextView) findViewById(R.id.textViewNoteRstPswd)).setText(android.text.Html.fromHtml(getString(textResIdRstNote)));
        ((TextView) findViewById(R.id.textViewNoteRstPswd2)).setText(android.text.Html.fromHtml(getString(textResIdRstNote2)));
        
        // The boxes are set from storage here rather than in onCreate, so they show the saved
        // values again after the activity returns to the foreground.
        myEnableSmsCmd.setChecked(((EmsApplication) getApplicationContext()).getSettings().getFlag("70003"));
        myEnableSmsRstCmd.setChecked(((EmsApplication) getApplicationContext()).getSettings().getFlag("70004"));
    }
    
}

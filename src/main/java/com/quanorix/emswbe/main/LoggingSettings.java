/*
 * Shows one checkbox per log category and maps each box to a single bit in a ProtectionFlags
 * object. onStart sets the boxes from the stored bits whenever the activity becomes visible. Done
 * in the menu, or the Back key, rebuilds the bits from the boxes through saveSettings. Cancel
 * closes the screen without writing any bits.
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
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Activity for events logging configuration
 */
public class LoggingSettings extends Activity {
  /**
   * Each checkbox is found by id in onCreate and stands for one power-of-two bit, from 1
   * (antivirus) to 512 (ERA).
   */
  RightCheckBox myCheckboxAntivirus;
  RightCheckBox myCheckboxAntispam;
  RightCheckBox myCheckboxAntitheft;
  RightCheckBox myCheckboxSecurityAudit;
  RightCheckBox myCheckboxActivation;
  RightCheckBox myCheckboxUpdate;
  RightCheckBox myCheckboxPassword;
  RightCheckBox myCheckboxUninstall;
  RightCheckBox myCheckboxERA;
  RightCheckBox myCheckboxCommon;
  Preferences m_settings;
  /**
   * Flag holder read by onStart and rewritten by saveSettings; it is the only place the checkbox
   * choices are stored.
   */
  ProtectionFlags m_log;

  public LoggingSettings()
  {
    // Fetched in the constructor so it is set before any lifecycle callback reads it.
    m_log = ProtectionFlags.getInstance();    
  }
  
  private void saveSettings()
  {
      // Clearing first means an unchecked box leaves its bit off. If only Antivirus and Update are
      // checked, enableFlags is called with 1 and then 16, and with nothing else.
      m_log.clearFlags();
      // log category bit flags
      if( myCheckboxAntivirus.isChecked() ) m_log.enableFlags(1);
      if( myCheckboxAntispam.isChecked() ) m_log.enableFlags(2);
      if( myCheckboxAntitheft.isChecked() ) m_log.enableFlags(4);
      if( myCheckboxActivation.isChecked() ) m_log.enableFlags(32);
      if( myCheckboxSecurityAudit.isChecked() ) m_log.enableFlags(8);
      if( myCheckboxUpdate.isChecked() ) m_log.enableFlags(16);
      if( myCheckboxPassword.isChecked() ) m_log.enableFlags(64);
      if( myCheckboxUninstall.isChecked() ) m_log.enableFlags(128);
      if( myCheckboxERA.isChecked() ) m_log.enableFlags(512);
      if( myCheckboxCommon.isChecked() ) m_log.enableFlags(256);      
  }
  
  /**
   * isDone is true for the Done item and false for Cancel. With false, the checkbox changes are
   * dropped and the stored flags stay as they were.
   */
  private void showPreviousActivity(boolean isDone)
  {
      if(isDone) saveSettings(); //update settings 
      finish();  //back to previous screen
  }
  
  /** Called when the activity is first created. */
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE); //remove window title, we will show title in activity layout
    setContentView(R.layout.log_settings_layout); //load activity layout
    //after layout is loaded, get the checkbox views
    myCheckboxAntivirus = (RightCheckBox)this.findViewById(R.id.checkBoxAntivirus);
    myCheckboxAntispam = (RightCheckBox)this.findViewById(R.id.checkBoxAntispam);
    myCheckboxAntitheft = (RightCheckBox)this.findViewById(R.id.checkBoxAntitheft);
    myCheckboxActivation = (RightCheckBox)this.findViewById(R.id.checkBoxActivation);
    myCheckboxSecurityAudit = (RightCheckBox)this.findViewById(R.id.checkBoxSecurityAudit);
    myCheckboxUpdate = (RightCheckBox)this.findViewById(R.id.checkBoxUpdate);
    myCheckboxPassword = (RightCheckBox)this.findViewById(R.id.checkBoxPassword);
    myCheckboxUninstall = (RightCheckBox)this.findViewById(R.id.checkBoxUninstall);
    myCheckboxERA = (RightCheckBox)this.findViewById(R.id.checkBoxERA);
    myCheckboxCommon = (RightCheckBox)this.findViewById(R.id.checkBoxCommon);
    // Used by onStart only as a null guard before the checkboxes are filled.
    m_settings = ((EmsApplication)this.getApplication()).getSettings();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = new MenuInflater(this); 
    inflater.inflate(R.menu.update_settings_menu, menu);    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onKeyDown( int keyCode, KeyEvent event )
  {
      // Back is treated like Done: the flags are saved first, then the default handling closes the
      // activity.
      if( keyCode == KeyEvent.KEYCODE_BACK ) {
          // user press Back, done !
          saveSettings();
      }
      return super.onKeyDown( keyCode, event );
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      // Both ids come from the update_settings_menu inflated in onCreateOptionsMenu.
      case R.id.Update_Menu_Settings_Done:
        showPreviousActivity(true);
        break;
      
      case R.id.Update_Menu_Settings_Cancel:
        showPreviousActivity(false);
        break;
        
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart()
  {        
      super.onStart();
      // onStart runs after onCreate, so the checkbox views have already been looked up. A null
      // check skips a box whose id is missing from the layout.
      if (m_settings != null) {
        if (myCheckboxAntivirus != null) {
          // Each bit here must match the bit that saveSettings enables for the same box, or a
          // saved choice would show up on the wrong box.
          myCheckboxAntivirus.setChecked(m_log.isFlagSet(1));
        }

        if (myCheckboxAntispam != null) {
          myCheckboxAntispam.setChecked(m_log.isFlagSet(2));
        }

        if (myCheckboxAntitheft != null) {
          myCheckboxAntitheft.setChecked(m_log.isFlagSet(4));
        }

        if (myCheckboxActivation != null) {
          myCheckboxActivation.setChecked(m_log.isFlagSet(32));
        }

        if (myCheckboxSecurityAudit != null) {
          myCheckboxSecurityAudit.setChecked(m_log.isFlagSet(8));
        }

        if (myCheckboxUpdate != null) {
          myCheckboxUpdate.setChecked(m_log.isFlagSet(16));
        }

        if (myCheckboxPassword != null) {
          myCheckboxPassword.setChecked(m_log.isFlagSet(64));
        }

        if (myCheckboxUninstall != null) {
          myCheckboxUninstall.setChecked(m_log.isFlagSet(128));
        }

        if (myCheckboxERA != null) {
          myCheckboxERA.setChecked(m_log.isFlagSet(512));
        }

        if (myCheckboxCommon != null) {
          myCheckboxCommon.setChecked(m_log.isFlagSet(256));
        }
      }
  }
}

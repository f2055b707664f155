/*
 * Lets the user pick an update period from a spinner whose position is kept in preferences. On
 * start it selects the stored position. Back or Done stores both the position and the matching
 * interval in seconds, runs the security status check and finishes, while Cancel finishes without
 * saving. The position also survives recreation through the instance state bundle.
 */
package com.quanorix.emswbe.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.settings.Preferences;

public class SettingsActivity extends Activity {

    Preferences mySettings;

    boolean myPasswordChanged;
    RightSpinner myUpdatePeriod;

    /**
     * Converts a spinner position into seconds: 0 gives 24*60*60 = 86400, 2 gives 604800, 4 gives
     * 2592000 (30 days). Position 5 maps to the marker -999 and any other position to -1.
     */
    private int setValue(int p_index) {
        int value = -1;
        switch (p_index) {
            // daily
            case 0 :
                value = 24 * 60 * 60;
                break;
            // each 3 days
            case 1 :
                value = 24 * 3 * 60 * 60;
                break;
            // weekly
            case 2 :
                value = 24 * 7 * 60 * 60;
                break;
            // each 2 weeks
            case 3 :
                value = 24 * 14 * 60 * 60;
                break;
            // monthly
            case 4 :
                value = 24 * 30 * 60 * 60;
                break;
            case 5 :
                value = -999;
                break;
            // error
            default :
                value = -1;
                break;
        }
        return value;
    }

    /**
     * Saving happens only when p_save is true, but the activity finishes in both cases.
     */
    private void showPreviousActivity(boolean p_save) {
        if (p_save) {
            mySettings.setInt("90002", myUpdatePeriod.getSelectedItemPosition());
            // The interval is derived from the same position just stored, so the two keys stay
            // consistent with each other.
            mySettings.setInt("90005", setValue(myUpdatePeriod.getSelectedItemPosition()));
            // The status check is triggered only after both keys have been written.
            SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();

        }
        finish();
    }

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        // A failure here is only logged and may leave mySettings or myUpdatePeriod null, which is
        // why onStart checks both before use.
        try {
            // removal of title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Load Layout design
            setContentView(R.layout.update_settings_layout);

            // Get Spinner views
            myUpdatePeriod = (RightSpinner) findViewById(R.id.spinnerUpdatePeriod);

            // Gets settings
            mySettings = ((EmsApplication) getApplication()).getSettings();
        } catch (Exception e) {
            if (LogFile.loggingEnabled) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null to the log.
                android.util.Log.d("Ems", String.valueOf(e.getMessage())); //$NON-NLS-1$
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.update_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated like Done: it saves, closes and consumes the event. Every other key
        // returns false, reporting it as unhandled here.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                showPreviousActivity(true);
                break;
            default :
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Update_Menu_Settings_Done :
                // save the selected update period and close
                showPreviousActivity(true);
                break;
            case R.id.Update_Menu_Settings_Cancel :
                // close without saving
                showPreviousActivity(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle p_savedInstanceState) {
        try {
            super.onRestoreInstanceState(p_savedInstanceState);
            // Restore UI state from the savedInstanceState.
            // This bundle has also been passed to onCreate.
            if (p_savedInstanceState != null) {
                // Runs after onStart, so a position saved in the bundle overrides the one onStart
                // loaded from preferences.
                myUpdatePeriod.setSelection(p_savedInstanceState.getInt("90002"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle p_outstate) {
        try {
            // The position is written before the superclass call, under the same key
            // onRestoreInstanceState reads.
            p_outstate.putInt("90002", myUpdatePeriod.getSelectedItemPosition());
            // Always call the superclass so it can save the view hierarchy
            // state
            super.onSaveInstanceState(p_outstate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            if ((mySettings != null) && (myUpdatePeriod != null)) {
                int updatePeriod = mySettings.getIntOrZero("90002");

                // Selects the position last stored by showPreviousActivity.
                myUpdatePeriod.setSelection(updatePeriod);
            }
        } catch (Exception exc) {
            android.util.Log.e("Update", String.valueOf(exc.getMessage())); //$NON-NLS-1$
        }
    }

}

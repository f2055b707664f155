/*
 * Screen with one action button whose label depends on whether a password is set. onStart asks
 * PasswordManager on every start and records the outcome in mySetPassword, which the button
 * listener can reach through the activity passed to it. onCreate builds the layout and wires the
 * listener. onActivityResult closes the screen when request 57005 comes back with RESULT_OK.
 * Exceptions during setup are logged and swallowed, so the screen stays open even if setup failed.
 */
package com.quanorix.emswbe.antitheft;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;

/**
 * Screen that lets the user add the application as a device administrator.
 */


public class AddDeviceAdminActivity extends Activity
{
    ComponentName myDeviceAdminReceiver;
    Button myActionButton;
    boolean mySetPassword;

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Only request 57005 is handled here and every other code goes to the base class; a
            // canceled result leaves the screen open.
            case 57005:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The operation was successful, leave the screen
                	this.finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.antitheft_devadmin_layout);
	
	        // If the layout lacks buttonAction, the next call throws and is logged below.
	        // onStart's setText then also throws and is logged in its own catch.
	        this.myActionButton = (Button) this.findViewById(R.id.buttonAction);
	        this.myActionButton.setOnClickListener(new DeviceAdminButtonListener(this));
        }
        catch(Exception e)
        {
        	ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500, "AuditDeviceAdminActivity.onCreate().catch+="+e.getMessage());
	        ProtectionFlags.getInstance().sendLog(8, -1073741824, 0x3000500, "AuditDeviceAdminActivity.onCreate().printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
	        e.printStackTrace();
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen at once. Every other key returns false without calling super, so
        // the event is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	this.finish();
        	return true;
        }
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
	        // Running in onStart rather than onCreate means the label and flag are refreshed each
	        // time the user returns, for example after setting a password.
	        PasswordManager manager = PasswordManager.init(this);
	        if (manager.isPasswordSet())
	        {
	        	this.myActionButton.setText(R.string.Antitheft_DevAdmin_AddDevAdmin);
	        	this.mySetPassword = false;
	        }
	        else
	        {
	        	this.myActionButton.setText(R.string.Antitheft_DevAdmin_SetPasswordFirst);
	        	this.mySetPassword = true;
	        }
        }
        catch(Exception e)
        {
        	ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500, "AuditDeviceAdminActivity.onStart().catch+="+e.getMessage());
	        ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500, "AuditDeviceAdminActivity.onStart().printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
	        e.printStackTrace();
        }
    }
}

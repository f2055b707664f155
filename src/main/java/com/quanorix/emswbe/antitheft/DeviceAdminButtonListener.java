/*
 * Button handler on the device-admin screen that takes one of two routes, chosen by the activity's
 * mySetPassword flag. It either opens the password tabs or asks the system to enroll AdminReceiver
 * as a device administrator.
 */
package com.quanorix.emswbe.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.password.PasswordTabActivity;

class DeviceAdminButtonListener implements View.OnClickListener
{
    final AddDeviceAdminActivity activity;

	
	DeviceAdminButtonListener(AddDeviceAdminActivity self)
	{
		activity = self;
	}
	@Override
	public void onClick(View v)
	{
		if(activity.mySetPassword)
		{
			Intent intent = new Intent(activity.getApplicationContext(), PasswordTabActivity.class);									
			activity.startActivity(intent);			
		}
		else
		{
			// Kept on the activity rather than in a local, so the component stays reachable after
			// this call returns.
			activity.myDeviceAdminReceiver = new ComponentName(activity, AdminReceiver.class);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, activity.myDeviceAdminReceiver);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.Antitheft_DevAdmin_Description));
            // The system shows the explanation string on its consent screen, and the result
            // returns to the activity under request code 57005.
            activity.startActivityForResult(intent, 57005);            
		}
	}
}

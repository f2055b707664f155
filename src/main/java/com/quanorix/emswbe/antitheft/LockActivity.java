/*
 * Full-screen lock screen that keeps a LockingDialog shown. Every key, long press and touch first
 * asks the system to close its dialogs, and the event is then consumed. onCreate shows and blocks
 * the dialog, then sends the launch intent to onNewIntent. onNewIntent handles three actions:
 * start sets the message type from settings, and each close action stops blocking, dismisses the
 * dialog, clears PhoneLocker's locked state and stores 0 under "70000". onDestroy unregisters the
 * home receiver and dismisses the dialog.
 */
package com.quanorix.emswbe.antitheft;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

public class LockActivity extends Activity
{
	LockingDialog myDialog;
	private static final boolean bLocDbgMsg = false;
	public static final String START_LOCKING_ACTION = "LOCKING_START";
	public static final String CLOSE_LOCKING_ACTION = "LOCKING_CLOSE";
	public static final String CLOSE_LOCKING_ACTION_WITHOUT_MESSAGE = "LOCKING_CLOSE_WITHOUT_MESSAGE";
	public static String LOCK_MESSAGE = "LOCK_MESSAGE";
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		try
		{
			// closeSystemDialogs on the framework's ActivityManagerNative closes open system
			// windows such as the notification shade. A RemoteException is only printed when
			// logging is enabled.
			ActivityManagerNative.getDefault().closeSystemDialogs("any");
		}
		catch (RemoteException e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
		}
		// Keys still go through super, so they reach onKeyDown and onKeyLongPress, which consume
		// them.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		try
		{
			ActivityManagerNative.getDefault().closeSystemDialogs("any");
		}
		catch (RemoteException e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
		}
		// Returning true without calling super consumes every touch, so no view in this activity's
		// own window receives it.
		return true;
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// super.onCreate sits inside the try, so a failure there is logged and swallowed like
			// the rest of setup.
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Tools.applyLocale(this);
			setContentView(R.layout.antitheft_lock_layout);
			if (FeatureChecker.isFeatureActive(3)) {
				ImageView banner = ((ImageView) findViewById(R.id.imageViewBanner));
				if(banner!= null) {
				banner.setImageDrawable(getResources().getDrawable(R.drawable.main_banner_title_be));
				}
			}
			Window window= getWindow();
			if(window!=null)
			{
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// The dialog is set up in a fixed order: register the home receiver, show, then Block.
			// onNewIntent repeats the same order.
			myDialog = new LockingDialog(this);
			myDialog.registerHomeReceiver();
			myDialog.show();
			myDialog.Block();
			// Because myDialog is already set, a start action in the launch intent only applies
			// the message and does not create a second dialog.
			onNewIntent(getIntent());
		}
		catch (Exception e)
		{
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500, "LockActivity.onCreate().catch+=" + e.getMessage());
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500, "LockActivity.onCreate().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
			if (LogFile.loggingEnabled) e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (myDialog != null)
		{
			// Unregistering before the dismiss keeps every registration made in onCreate or
			// onNewIntent paired with this release.
			myDialog.unregisterHomeReceiver();
			myDialog.dismiss();
			myDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			ActivityManagerNative.getDefault().closeSystemDialogs("any");
		}
		catch (RemoteException e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
		}
		// Consumes every key, back included, so no key reaches the default handling.
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		try
		{
			ActivityManagerNative.getDefault().closeSystemDialogs("any");
		}
		catch (RemoteException e)
		{
			if (LogFile.loggingEnabled) e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (intent != null)
		{
			if (START_LOCKING_ACTION.equals(intent.getAction()))
			{
				if (myDialog == null)
				{
					myDialog = new LockingDialog(this);
					myDialog.registerHomeReceiver();
					myDialog.show();
					myDialog.Block();	
					
				}
				// A missing setting reads as 0. Type 3 also shows the user's own message. Type 0
				// finishes the activity right after setting the message. Any other value keeps the
				// lock shown.
				int type = ((EmsApplication) getApplicationContext()).getSettings().getIntOrZero("SETTINGS_KEY_AT_IS_LOCKED_MESSAGE");
				myDialog.setMessage(type);
				if(type == 3)
					myDialog.setUserMessage();
				if( (type == 0) || (myDialog == null))
					this.finish();
			}
			else if (CLOSE_LOCKING_ACTION.equals(intent.getAction()))
			{
				// A close action that arrives with no dialog does nothing: the activity stays open
				// and the locked state is left as it is.
				if (myDialog != null)
				{
					myDialog.stopBlocking();
					myDialog.dismiss();
					PhoneLocker.setLocked(false);

					((EmsApplication) this.getApplicationContext()).getSettings().setInt("70000", 0);
					this.finish();					
					
				}
			}else if (CLOSE_LOCKING_ACTION_WITHOUT_MESSAGE.equals(intent.getAction()))
			{
				if (myDialog != null)
				{
					myDialog.stopBlocking();
					myDialog.dismiss();
					PhoneLocker.setLocked(false);

					((EmsApplication) this.getApplicationContext()).getSettings().setInt("70000", 0);
					this.finish();					
				}
			}
		}
	}
}

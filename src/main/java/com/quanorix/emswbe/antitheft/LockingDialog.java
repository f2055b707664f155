/*
 * Shows a full-screen dialog at system-alert level that keeps the device locked and says why. The
 * dialog wires the unlock password field and the unlock, emergency-call and support-request
 * buttons to listener objects in this package. It shows a text chosen by an integer lock reason,
 * plus an optional user message read from settings. Block starts a BlockingThread that shares the
 * myStopLocking flag and the task index looked up beforehand, and stopBlocking raises that flag.
 * Key, long-press and pre-IME handlers close system dialogs and swallow most keys, and a
 * HomeReceiver for close-system-dialogs broadcasts is registered and removed in pairs.
 */
package com.quanorix.emswbe.antitheft;

import android.app.ActivityManagerNative;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.receiver.HomeReceiver;
import com.quanorix.emswbe.library.BaseTaskController;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ItemIndex;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.settings.Preferences;

public class LockingDialog extends Dialog {
    /**
     * Index of LockActivity as reported by the task mover; Block sets it before starting the
     * blocking thread, so the thread can read it from its first step.
     */
    int taskid;
    Context myContext;
    Button buttonSupportRequest;
    Button myUnlockButton;
    /** button for an emergency call **/
    Button buttonEmergency;
    TextView messageTypeLockingDialog;
    TextView messageUser;
    /**
     * Volatile, so a value written by one thread, for example by stopBlocking on the UI thread, is
     * visible to another thread without locking.
     */
    volatile boolean myStopLocking;
    Thread emergencyThread;
    /**
     * Stays null while no receiver is registered; registerHomeReceiver and unregisterHomeReceiver
     * both use it as their guard, so repeated calls do not register or unregister twice.
     */
    HomeReceiver homeReceiver = null;
    int tryCount;
    ItemIndex myTaskMover;
    TelephonyManager myTelephonyManager;
    String myUnlockText;
    private final String EMERGENCY = "com.android.phone.EmergencyDialer.DIAL";
    /**
     * ID of the emergency call, 0 if there is none
     * 
     * */
    public static long emergencyID = 0;
    /**
     * boolean value whether emergency call was done
     * 
     * */
    public static boolean emergencyBool = false;
    Preferences mySettings;

    EditText myUnlockCode;
    TextView myPassResetCode;
    private static final String LOCAL_TAG = "LockingDialog";
    /**
     * Written directly only in the constructor, before other threads can see the object; after
     * that, read and write it through the synchronized accessors below.
     */
    private boolean myIsLocked;

    /**
     * Synchronized on this dialog, so the UI thread and the blocking thread see the same value of
     * the flag.
     */
    final synchronized boolean getIsLocked() {
        return myIsLocked;
    }

    final synchronized void setIsLocked(boolean locked) {
        myIsLocked = locked;
    }

    /**
     * Returns the message for the given lock reason (setText must be called after)
     * */
    private String getMessage(int state) {

        // Lock reasons 1 to 4 each map to their own string resource; for example, state 2 yields
        // the SIM-changed text. Any other value, including 0, yields an empty string, which blanks
        // the info line.
        switch (state) {
        case 4:
            return myContext.getString(R.string.PasswordGuard_Dialog_Message_RmAdmin);
        case 3:
            return myContext.getString(R.string.PasswordGuard_Dialog_Message_Lock);
        case 2:
            return myContext.getString(R.string.PasswordGuard_Dialog_Message_SimChanged);
        case 1:
            return myContext.getString(R.string.PasswordGuard_Dialog_Message_SimUA);
        default:
            return "";
        }

    }

    /**
     * Tiles the gray pattern bitmap in both directions across the root layout instead of
     * stretching it. The cast throws ClassCastException if the resource is not a bitmap, and the
     * constructor's catch then logs it.
     */
    private void setBackground() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLockActivity);
        Resources resources = myContext.getResources();
        BitmapDrawable bg = (BitmapDrawable) resources.getDrawable(R.drawable.pattern_gray);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mainLayout.setBackgroundDrawable(bg);
    }

    /**
     * The translucent, no-title theme lets the lock layout cover the screen without a title bar.
     * All setup runs in one try, so a failure part-way leaves the fields not yet assigned at their
     * defaults and is only logged.
     */
    public LockingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        try {
            myContext = context;
            setContentView(R.layout.antitheft_lockdialog_layout);

            // While feature check 3 is active, the banner image is replaced with another drawable.
            if (FeatureChecker.isFeatureActive(3)) {
                ImageView plugInIcon = (ImageView) findViewById(R.id.imageView1);
                plugInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.main_banner_title_be));
            }
            mySettings = ((EmsApplication) getContext().getApplicationContext()).getSettings();

            buttonSupportRequest = (Button) findViewById(R.id.buttonSendRequest);
            myUnlockButton = (Button) findViewById(R.id.unlockButton);
            buttonEmergency = (Button) findViewById(R.id.ButtonEmergency);

            messageTypeLockingDialog = (TextView) findViewById(R.id.textInfo);
            messageUser = (TextView) findViewById(R.id.textUserMessage);

            buttonEmergency.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.stat_sys_phone_call, 0, 0, 0);
            buttonEmergency.setOnClickListener(new EmergencyButtonListener(this));
            buttonSupportRequest.setOnClickListener(new SupportRequestListener(this));

            myStopLocking = false;
            tryCount = 0;
            // TYPE_SYSTEM_ALERT places the dialog window above ordinary application windows, so it
            // needs no activity of its own in front; Android requires the system alert window
            // permission for this type.
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            myTaskMover = BaseTaskController.create(context);
            myTelephonyManager = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);
            myUnlockText = null;
            // The dialog starts in the locked state.
            myIsLocked = true;

            myPassResetCode = (TextView) findViewById(R.id.textViewResetPassText);
            myUnlockCode = (EditText) findViewById(R.id.editTextUnlockPassword);
            myUnlockCode.addTextChangedListener(new UnlockTextWatcher(this));
            myUnlockButton.setOnClickListener(new UnlockButtonListener(this, this));

            setBackground();
        } catch (Exception e) {
            // The exception message and the stack trace go out as two separate entries; the local
            // debug log is written only when file logging is enabled.
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "LockDialog.LockingDialog().catch+=" + e.getMessage());

            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "LockDialog.LockingDialog().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));

            if (LogFile.loggingEnabled) {
                Log.d("EMS_ANTITHEFT" + LOCAL_TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Emergency call flag setter
     * 
     * @param lb
     *            is boolean representation of emergency call done
     * */
    public synchronized static void setEmergencyBool(boolean lb) {
        emergencyBool = lb;
    }

    /**
     * Emergency ID setter, a positive value marks an emergency call as done
     * 
     * @param lng
     *            is the emergency ID
     * */
    public synchronized static void setEmergencyID(long lng) {
        // Keeps emergencyBool derived from the ID: for example, 42 sets it true, while 0 or any
        // negative value sets it false. Both setters are static synchronized, so they lock on the
        // LockingDialog class.
        emergencyID = lng;
        if (emergencyID > 0) {
            setEmergencyBool(true);
        } else {
            setEmergencyBool(false);
        }
    }

    /**
     * Creates the task mover again if it is null, then looks up the task index before the thread
     * starts. Each call starts a new BlockingThread. If the lookup throws, no thread is started.
     */
    public void Block() {
        try {
            if (myTaskMover == null) {
                myTaskMover = BaseTaskController.create(myContext);
            }
            taskid = myTaskMover.indexOf(LockActivity.class.getName());
            BlockingThread t = new BlockingThread(this, this);
            t.setName("BlockingThread");
            t.start();

        } catch (Exception e) {
            if (LogFile.loggingEnabled) {
                e.getMessage();
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return super.dispatchKeyEvent(event);
        } else {
            try {
                ActivityManagerNative.getDefault().closeSystemDialogs("any");
            } catch (RemoteException e) {
                if (LogFile.loggingEnabled) {
                    e.printStackTrace();
                }
            }

            // Swallow home, back, call, end call, power and camera keys
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_CALL
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL || event.getKeyCode() == KeyEvent.KEYCODE_POWER
                    || event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
                // Returning true marks the event as consumed, so neither the framework nor the
                // dialog acts on these keys.
                return true;
            } else {

                // Keys such as digits and letters go to normal dispatch, so the focused password
                // field still receives them.
                return super.dispatchKeyEvent(event);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            ActivityManagerNative.getDefault().closeSystemDialogs("any");
        } catch (RemoteException e) {
            if (LogFile.loggingEnabled) {
                e.printStackTrace();
            }
        }
        return true;

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        try {
            ActivityManagerNative.getDefault().closeSystemDialogs("any");
        } catch (RemoteException e) {
            if (LogFile.loggingEnabled) {
                e.printStackTrace();
            }
        }
        return true;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return false;

    }

    /**
     * Runs before the input method sees the key. System dialogs are closed, but false is returned
     * so the key still reaches the IME and the unlock field.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

    	try {
    		ActivityManagerNative.getDefault().closeSystemDialogs("any");
    	} catch (RemoteException e) {
    		if (LogFile.loggingEnabled) {
    			e.printStackTrace();
    		}
    	}
    	
    	return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        try {
            if (hasFocus) {
                setEmergencyID(0);
            }
            ActivityManagerNative.getDefault().closeSystemDialogs("any");
        } catch (RemoteException e) {
            if (LogFile.loggingEnabled) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The close-system-dialogs broadcast is sent, for example, when the home key is pressed, and
     * priority 1000 ranks the receiver high among ordered receivers. The field is assigned before
     * registering, so it stays non-null even if registerReceiver throws.
     */
    public void registerHomeReceiver() {
        if (homeReceiver == null) {
            homeReceiver = new HomeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.setPriority(1000);
            try {
                myContext.registerReceiver(homeReceiver, filter);
            } catch (Exception e) {
                if (LogFile.loggingEnabled) {
                    Log.d("Ems", "Register home receiver csrahed " + e.getMessage());
                }
            }
        }
    }

    /**
     * Sets the message according to the lock reason
     * 
     * @param state the lock reason
     * */
    public void setMessage(int state) {
        // An unknown reason blanks the text, because getMessage returns an empty string for it.
        messageTypeLockingDialog.setText(getMessage(state));
    }

    /**
     * Reads an optional free-text message from the application settings. A blank value sets the
     * view to GONE so it takes no layout space; otherwise the text is shown and the view made
     * visible.
     */
    public void setUserMessage() {
        Context context = myContext.getApplicationContext();
        EmsApplication app = (EmsApplication) context;
        String message = app.getSettings().getString("4007000b");
        if (!Tools.isBlank(message)) {
            messageUser.setText(message);
            messageUser.setVisibility(View.VISIBLE);
        } else {
            messageUser.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the volatile flag; it neither interrupts nor joins the thread started by Block.
     */
    public void stopBlocking() {
        myStopLocking = true;
    }

    public void unregisterHomeReceiver() {
        // The field is set to null only after unregisterReceiver returns, so it stays set if the
        // call throws; the error is only logged.
        try {
            if (homeReceiver != null) {
                myContext.unregisterReceiver(homeReceiver);
                homeReceiver = null;
            }
        } catch (Exception e) {
            if (LogFile.loggingEnabled) {
                Log.d("Ems", "Home receiver crashed.");
            }
        }
    }
}

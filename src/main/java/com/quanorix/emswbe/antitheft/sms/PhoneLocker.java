/*
 * Locks the device by starting LockActivity and may text the lock details. A run loop polls a
 * LockStateSource every 3 s and locks or unlocks on movement changes. The locked and autoLock
 * flags are static, so every instance shares them, and setLocked also resets autoLock to true.
 * setActive turns on polling and marks the state as changed. reset ends the loop at its next
 * check.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.LockActivity;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

import java.util.ArrayList;

public class PhoneLocker implements Switchable, Runnable {
    /**
     * Static and volatile, so the lock status is shared by all instances and across threads.
     */
    private static volatile boolean locked = false;
    private static volatile boolean autoLock = true;
    /**
     * A sentinel outside the handled states 0, 1 and 2, so the first state polled after a reset
     * always counts as a change.
     */
    private final int baseState = 1000;
    private final LockStateSource stateSource;
    private int state;
    private boolean requested = false;
    private boolean stopRequested = false;
    private final String logTag = "Ems";
    private boolean changed = false;
    int lastState = baseState;
    private int count = 0;
    /**
     * Set by apply. 1 marks a lock raised by a movement event, which later state changes may undo;
     * run uses 2 for a lock raised when the device becomes still.
     */
    private int lockType = 0;
    BroadcastReceiver smsSentReceiver = new SmsStatusReceiver(this);
    Context context;

    public PhoneLocker(Context context, LockStateSource source) {
        stateSource = source;
        this.context = context;
        Tools.applyLocale(this.context);
    }

    /**
     * Returns without sending when the number is blank. The sent-status list gets one intent, for
     * the first part only.
     */
    private void sendMultipartSms(String phoneNumber, String message) {
        if (Tools.isBlank(phoneNumber)) return;
        SmsManager smsmgr = SmsManager.getDefault();
        ArrayList<String> sms_messages = smsmgr.divideMessage(message);
        Intent sentMessage;

        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < sms_messages.size(); i++) {
            if (i == 0) {
                sentMessage = new Intent("SMS_SENT_LOCK_MESSAGE");
                sentPendingIntents.add(PendingIntent.getBroadcast(context, 0, sentMessage, 0));
            }
        }

        smsmgr.sendMultipartTextMessage(phoneNumber, null, sms_messages, sentPendingIntents, null);
    }

    /**
     * Sends each part as a separate text. Only the first part carries the "SMS_SENT_LOCK_MESSAGE"
     * sent broadcast. A message split into 3 parts makes 3 sendTextMessage calls, and only the
     * first has an intent.
     */
    final void sendSms(String phoneNumber, String message) {
        if (Tools.isBlank(phoneNumber)) return;
        SmsManager smsmgr = SmsManager.getDefault();
        ArrayList<String> sms_messages = smsmgr.divideMessage(message);
        Intent sentMessage;
        for (int i = 0; i < sms_messages.size(); i++) {
            if (i == 0) {
                sentMessage = new Intent("SMS_SENT_LOCK_MESSAGE");
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, sentMessage, 0);
                smsmgr.sendTextMessage(phoneNumber, null, sms_messages.get(i), pi, null);
            }
            else
                smsmgr.sendTextMessage(phoneNumber, null, sms_messages.get(i), null, null);
        }
    }

    public synchronized static void setAutoLock(boolean value) {
        autoLock = value;
    }

    /**
     * Any change to the lock flag turns autoLock back on, so run may lock again on the next event.
     */
    public synchronized static void setLocked(boolean value) {
        locked = value;
        autoLock = true;
    }

    /**
     * Clears the flag before asking LockActivity to close without showing a message.
     */
    private void closeLock() {
        setLocked(false);
        Intent startServ = new Intent(context, com.quanorix.emswbe.antitheft.LockActivity.class);
        startServ.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startServ.setAction("LOCKING_CLOSE_WITHOUT_MESSAGE");
        context.startActivity(startServ);
    }

    /**
     * LockMessageSender runs on its own thread, so apply returns without waiting for the texts.
     */
    private void startSmsNotifier() {
        Runnable sendsms;
        sendsms = new LockMessageSender(this);
        Thread th = new Thread(sendsms);
        th.start();
    }

    /**
     * Builds three lines: the IMEI label with the device id, the IMSI label with the subscriber
     * id, and the alert text with the phone number stored in setting "40070006".
     */
    final String buildLockMessage() {
        String message_intro = context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI);

        message_intro += " " + Tools.getDeviceId(context, false);
        String imsiIntro = context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI);
        String subscriberID = " " + ActivationDataCollector.getImsi(context, false);
        String message_phonenumber = context.getString(R.string.Antitheft_AlertSmsText_Default_Cast) + " " +
                ((com.quanorix.emswbe.EmsApplication)context.getApplicationContext()).getSettings().getString("40070006");
        return message_intro + "\n" + imsiIntro + subscriberID + "\n" + message_phonenumber;
    }

    @Override
    public synchronized void reset() {
        stopRequested = true;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Resetting lastState to baseState makes the next polled state count as a change.
     */
    @Override
    public synchronized void setActive(boolean newState) {
        requested = newState;
        changed = true;
        lastState = baseState;
    }

    @Override
    public synchronized boolean apply(boolean sendSms, int lockType) {
        this.lockType = lockType;
        ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928,
                "PhoneLocker.lockDevice+=Starting.");
        //without a password set the device is not locked
        try {
            if(!PasswordManager.init(context).isPasswordSet()) {
                return false;
            }
        }catch(Exception e){
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "PhoneLocker.lock().catch+="+e.getMessage());
            return false;
        }
        if(!isLocked()) {
            // Event locks (type 1) are not written to "70000"; every lock type goes to the
            // lock-message setting.
            if(lockType != 1)
                ((EmsApplication)context.getApplicationContext()).getSettings().setInt("70000", lockType);
            ((EmsApplication)context.getApplicationContext()).getSettings().setInt("SETTINGS_KEY_AT_IS_LOCKED_MESSAGE", lockType);
            setLocked(true);
            Intent startServ = new Intent(context, LockActivity.class);
            startServ.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startServ.putExtra(LockActivity.LOCK_MESSAGE, lockType);
            startServ.setAction("LOCKING_START");
            context.startActivity(startServ);
            ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928,
                    "PhoneLocker.lockDevice+=Sending SMS to recipients....");
            if(sendSms){
                try {
                    // Texts go out only when flag "70005" is off.
                    if (!((EmsApplication)context.getApplicationContext()).getSettings().getFlag("70005")) {
                        startSmsNotifier();
                    }
                } catch (Exception e) {
                    ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928,
                            "PhoneLocker.lockDevice.catch()+=Sending SMS to recipients....");
                    if (LogFile.loggingEnabled)
                        Log.e(logTag, "Re-init of RecipientManager");
                    // After a failure the send is tried exactly once more; a second failure is
                    // only logged.
                    try {
                        if (sendSms) {
                            if (!((EmsApplication)context.getApplicationContext()).getSettings().getFlag("70005"))
                                startSmsNotifier();
                        }
                    } catch (Exception e1) {
                        ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928,
                                "PhoneLocker.lockDevice.catch2()+=Sending SMS to recipients crashed");
                    }
                }
            }
        }
        return isLocked();
    }

    /**
     * The source sees changed as true once after each setActive, because the flag is cleared right
     * after this poll.
     */
    public synchronized int pollState() {
        if (stateSource != null)
            setState(stateSource.computeState(getState(), isChanged(), true));
        if (isChanged())
            setChanged(false);
        return getState();
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized void setChanged(boolean change) {
        changed = change;
    }

    public synchronized boolean isChanged() {
        return changed;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean isRequested() {
        return requested;
    }

    public synchronized void resume() {
        stopRequested = false;
    }

    public synchronized boolean isStopRequested() {
        return stopRequested;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized boolean isAutoLock(){
        return autoLock;
    }

    public synchronized int getCount() {
        return count;
    }

    /**
     * Loops until reset, handling only polls whose state differs from lastState. Trace: lastState
     * 2 with lockType 1, then state 1. The event lock is released, and because autoLock is true,
     * apply(true, 2) locks again and texts recipients.
     */
    @Override
    public void run() {
        //the phone is still or moved
        int stateNow;
        //autolock is enabled
        setAutoLock(true);
        lastState = baseState;
        resume();
        while (!isStopRequested()) {
            try {
                if (isRequested()) {
                    pollState();
                    stateNow = getState();
                    if(stateNow != lastState){
                        // State 1 means still. It locks with SMS when the device is unlocked and
                        // autoLock is on.
                        if(stateNow == 1){//still
                            if(lastState == 2 && lockType == 1)//change state from move to still -> unlock lock on event
                                setLocked(false);
                            if(!isLocked()) { //is not locked
                                if(isAutoLock()) //lock phone and send eventually sms
                                    apply(true, 2);
                            }
                        }else
                        if(stateNow == 2){//movement
                            // State 2 means movement. It locks without SMS as an event lock.
                            if(!isLocked()){ //is not locked
                                if(isAutoLock()) //lock is not manualy closed -> may he lock phone
                                    apply(false, 1); //lock on event
                            }
                        }else
                        if(stateNow == 0){ //phone is flat
                            // Only a lock raised by movement is closed when the device goes flat
                            // right after moving.
                            if(isLocked() && lockType == 1 && lastState == 2){
                                //locked now by event so close lock
                                closeLock();
                            }

                        }
                        // lastState advances only on a change, so a repeated state is handled
                        // once.
                        lastState = stateNow;
                    }
                }
            } catch (Exception e) {
                ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                        "PhoneLocker.run().catch+=" + e.getMessage());
                ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                        "PhoneLocker.run().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            }
            // The 3 s pause also follows a failed iteration, which keeps errors from looping
            // without delay.
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
                ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                        "PhoneLocker.run().Sleep_catch+=" + e.getMessage());
                ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                        "PhoneLocker.run().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            }
        }
    }
}

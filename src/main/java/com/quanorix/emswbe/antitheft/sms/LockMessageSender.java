package com.quanorix.emswbe.antitheft.sms;

import android.content.IntentFilter;

import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.List;

/**
 * Sends the lock message to every number of every selected recipient. Sends are retried while
 * PhoneLocker's count shows failure.
 */
class LockMessageSender implements Runnable {
    final PhoneLocker sender;

    LockMessageSender(PhoneLocker lock) {
        sender = lock;
    }

    @Override
    public void run() {
        // Registered before the first send so no result is missed. It is unregistered on both the
        // normal path and when an exception ends the try block.
        sender.context.registerReceiver(sender.smsSentReceiver, new IntentFilter("SMS_SENT_LOCK_MESSAGE"));

        try {

            List lst = RecipientStore.getInstance(sender.context).getSelectedItems();
            String text = this.sender.buildLockMessage();

            for(Recipient recipient : (List<Recipient>) lst)
            {
                List numbers = recipient.getNumbers(sender.context, true);

                for(int i = 0; i < numbers.size(); i++)
                {
                    String number = (String) numbers.get(i);
                    // Count 2 marks a send in progress; the receiver replaces it with 0 or 1.
                    int tries = 0;
                    do
                    {
                        tries++;
                        sender.setCount(2);
                        sender.sendSms(number, text);
                        int time = 0;
                        // Polls every second until success or until tries*20 seconds pass: 20 s in
                        // round one and 40 s in round two.
                        do
                        {
                            time++;
                            // This sleep blocks the running thread for up to 120 s per number, so
                            // run() must not run on the main thread.
                            Thread.sleep(1000);
                        } while ((sender.getCount() != 0) && (time < (tries*20)));
                        if(sender.getCount() == 0)
                            break;
                        // A failed or timed-out send is repeated once within the same round, this
                        // time through the instance sendSms.
                        sender.setCount(2);
                        sender.sendSms(number, text);
                        time = 0;
                        do
                        {
                            time++;
                            Thread.sleep(1000);
                        } while ((sender.getCount() != 0) && (time < (tries*20)));
                    } while ((sender.getCount() != 0) && (tries < 2));
                }
            }

            ProtectionFlags.getInstance().sendLog(
                    4,
                    268435456,
                    50332928,
                    "PhoneLocker.lock().Sending SMS OK"
            );
        } catch (Exception e) {
            ProtectionFlags.getInstance().sendLog(
                    4,
                    -1073741824,
                    50332928,
                    "PhoneLocker.lock().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(
                    4,
                    -1073741824,
                    50332928,
                    "PhoneLocker.lockr().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
        } finally {
            sender.context.unregisterReceiver(sender.smsSentReceiver);
        }
    }
}

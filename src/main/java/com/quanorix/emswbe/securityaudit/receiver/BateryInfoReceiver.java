/*
 * Tracks the device battery level for a caller that registers this receiver with the filter it
 * returns. Each battery-changed broadcast overwrites the stored level, and getReceivedData hands
 * back the latest value as an Integer.
 */
package com.quanorix.emswbe.securityaudit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.quanorix.emswbe.library.receiver.ReceiverInfo;

/**
 * Monitors remaining batery level changes
 */
public class BateryInfoReceiver extends BroadcastReceiver implements ReceiverInfo {

    //remaining batery level
    private int myLevel = -1;

    // BroadcastReceiver Intent Filter to monitor batery level changes
    private final IntentFilter myIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    public BateryInfoReceiver() {
    }

    @Override
    public IntentFilter getIntentFilter() {
        return myIntentFilter;
    }

    @Override
    public String getName() {
        return "BATTERY_BR"; //$NON-NLS-1$;
    }

    @Override
    public Object getReceivedData() {
        return new Integer(myLevel);
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the raw EXTRA_LEVEL value and uses 0 when the extra is absent. Until the first
        // broadcast arrives, getReceivedData reports the initial -1.
        myLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }
}

/*
 * Keeps one connected/disconnected flag for USB mass storage, updated from media-shared and UMS
 * connect and disconnect broadcasts. A caller registers it with the filter from getIntentFilter
 * and later polls the flag as a Boolean through getReceivedData.
 */
package com.quanorix.emswbe.securityaudit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanorix.emswbe.library.receiver.ReceiverInfo;

/**
 *  Monitor USB connecting and disconnecting
 *
 */

public class USBInfoReceiver extends BroadcastReceiver implements ReceiverInfo {
    /**
     * Starts false, so a poll before any matching broadcast reports disconnected.
     */
    private boolean myIsConnected = false;

    public USBInfoReceiver() {
        super();
    }

    // BroadcastReceiver Intent Filter
    private final IntentFilter myIntentFilter = new IntentFilter();

    {
        // The instance initializer runs during construction, right after the filter field is
        // created, so all three actions are present by the time getIntentFilter can be called.
        myIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        myIntentFilter.addAction(Intent.ACTION_UMS_CONNECTED);
        myIntentFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Media-shared and UMS-connected both count as connected, and only UMS-disconnected clears
        // the flag. Any other action leaves the flag unchanged.
        if (Intent.ACTION_MEDIA_SHARED.equals(intent.getAction())) {
            myIsConnected = true;
        } else if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {
            myIsConnected = true;
        } else if (Intent.ACTION_UMS_DISCONNECTED.equals(intent.getAction())) {
            myIsConnected = false;
        }
    }

    /* (non-Javadoc)
     * @see com.quanorix.emswbe.library.receiver.ReceiverInfo#getIntentFilter()
     */
    @Override
    public IntentFilter getIntentFilter() {
        return myIntentFilter;
    }

    /* (non-Javadoc)
     * @see com.quanorix.emswbe.library.receiver.ReceiverInfo#getName()
     */
    @Override
    public String getName() {
        return "USB_BR"; //$NON-NLS-1$;
    }

    /* (non-Javadoc)
     * @see com.quanorix.emswbe.library.receiver.ReceiverInfo#getReceivedData()
     */
    @Override
    public Object getReceivedData() {
        return new Boolean(myIsConnected);

    }
}

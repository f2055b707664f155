/*
 * Describes a broadcast receiver by its name, intent filter and received data.
 */
package com.quanorix.emswbe.library.receiver;

import android.content.IntentFilter;

public interface ReceiverInfo {
	String getName();
	IntentFilter getIntentFilter();
	Object getReceivedData();
}

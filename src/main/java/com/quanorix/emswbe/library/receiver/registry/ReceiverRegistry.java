/*
 * Holds a fixed set of two receivers, for battery and USB information. It looks a receiver up by
 * name and registers every receiver with the context, each with its own intent filter.
 */
package com.quanorix.emswbe.library.receiver.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.receiver.ReceiverInfo;
import com.quanorix.emswbe.securityaudit.receiver.BateryInfoReceiver;
import com.quanorix.emswbe.securityaudit.receiver.USBInfoReceiver;

public class ReceiverRegistry {
	private final ReceiverInfo[] receivers;
	private final Context context;
	
	public ReceiverRegistry(Context context) {
		this.context = context;
		
		// The array size must grow with any added receiver, or the next assignment throws
		// ArrayIndexOutOfBoundsException.
		receivers = new ReceiverInfo[2];
		receivers[0] = new BateryInfoReceiver();
		receivers[1] = new USBInfoReceiver();
	}
	
	public ReceiverInfo findReceiver(String name) {
		for (ReceiverInfo receiver : receivers) {
			if (receiver != null)
				if (receiver.getName().equals(name))
					return receiver;
		}
		// null is returned when no receiver has the given name.
		return null;
	}

	
	public void registerReceivers() {
		for (ReceiverInfo receiver : receivers) {
			if (receiver != null) {
				if (LogFile.loggingEnabled) {
					Log.d("Ems", "Registering BroadcastReceiver : " + receiver.getName());
				}
				// Each entry must also extend BroadcastReceiver, or this cast throws
				// ClassCastException. Calling this method again registers the same instances
				// again.
				context.registerReceiver((BroadcastReceiver)receiver, receiver.getIntentFilter());
			}
		}
	}
	

}

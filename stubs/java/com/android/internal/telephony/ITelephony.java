/*
 * Stand-in: com.android.internal.telephony.ITelephony is a hidden platform interface, and the one
 * android-all 15 holds no longer has endCall(). Only the member the app calls is here; the app
 * gets the object through TelephonyManager.getITelephony() by reflection.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {

    boolean endCall() throws RemoteException;
}

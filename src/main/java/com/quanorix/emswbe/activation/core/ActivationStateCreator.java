/*
 * A Parcelable creator that rebuilds ActivationState objects through the state's Parcel
 * constructor and makes state arrays; both interface methods forward to the helpers.
 */
package com.quanorix.emswbe.activation.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivationStateCreator implements Parcelable.Creator<ActivationState> {
    public ActivationState createActivationState(Parcel parcel) {
        return new ActivationState(parcel);
    }

    public ActivationState[] newStateArray(int size) {
        // Elements start null.
        return new ActivationState[size];
    }

    @Override
    public ActivationState createFromParcel(Parcel parcel) {
        return createActivationState(parcel);
    }

    @Override
    public ActivationState[] newArray(int size) {
        return newStateArray(size);
    }
}

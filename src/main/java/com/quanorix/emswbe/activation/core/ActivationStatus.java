/*
 * Six activation states, with trial variants kept apart from expiring and expired.
 */
package com.quanorix.emswbe.activation.core;

public enum ActivationStatus {
    Active, NotActivated, WillExpire,  TrialWillExpire, Expired, TrialExpired;
}

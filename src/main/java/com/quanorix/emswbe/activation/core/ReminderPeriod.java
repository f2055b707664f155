/*
 * Four reminder choices; the dialog listener stores the chosen one by its name.
 */
package com.quanorix.emswbe.activation.core;

public enum ReminderPeriod {
    Period12hours, Period1day, Never, Ignore
}

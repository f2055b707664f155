/*
 * Declares a package-private class with no fields or methods.
 */
package com.quanorix.emswbe.activation.core;

class ReminderPeriodSwitchMap
{
}

/*
 * Keeps the CommandFailure passed to its constructor in a final field.
 */
package com.quanorix.emswbe.library.commands;

class CallerNameProbe {
    final CommandFailure owner;

    CallerNameProbe(CommandFailure failure) {
        owner = failure;
    }
}

/*
 * A CommandResult for failed commands, built from an exception or a message, that records which
 * method created it.
 */
package com.quanorix.emswbe.library.commands;

public class CommandFailure extends CommandResult {
    public CommandFailure(int commandCode, Exception e) {
        super(commandCode, e);
    }

    public CommandFailure(int commandCode, String message) {
        super(commandCode, message);
    }

    /**
     * Frame 0 of a fresh Throwable's trace is this method, so frame 1 is its caller. Called from
     * CommandDispatcher.run it stores "run"; called from StartupCommand.initializeModules it
     * stores "initializeModules".
     */
    @Override
    public void recordCallerName() {
        // The calling method names where this failure was recorded
        this.origin = new Throwable().getStackTrace()[1].getMethodName();
    }
}

/*
 * Checked exception that records which UpdateAction failed, with a message built from that
 * action's text form. Its constructor also writes three log entries through the ProtectionFlags
 * singleton: a notice, the message and the stack trace.
 */
package com.quanorix.emswbe.update.action;

import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.update.virusdb.UpdateAction;

public class ActionExecutionException extends Exception {
  private final UpdateAction action;

  public ActionExecutionException(UpdateAction action) {
    super("An unexpected error occured while executing the action:" + action.toString()); //$NON-NLS-1$
    this.action = action;
    // Logging runs during construction, so each instance logs even if never thrown; super has
    // already set the message and stack trace.
    ProtectionFlags.getInstance().sendLog(16, Integer.MIN_VALUE,
        50332672,
        "ActionExecutionException.ActionExecutionException() == An ActionExecutionException has been thrown"); //$NON-NLS-1$
    ProtectionFlags.getInstance().sendLog(16, Integer.MIN_VALUE,
        50332672,
        "ActionExecutionException.ActionExecutionException() == ActionExecutionException:message = " + getMessage()); //$NON-NLS-1$
    ProtectionFlags.getInstance().sendLog(16, Integer.MIN_VALUE,
        50332672,
        "ActionExecutionException.ActionExecutionException() == ActionExecutionException:stackTrace = " + //$NON-NLS-1$
            ProtectionFlags.stackTraceToString(getStackTrace()));
  }

  /**
   * @return the action
   */
  public UpdateAction getAction() {
    // Returns the action given to the constructor, so handlers can tell which step failed.
    return action;
  }
}

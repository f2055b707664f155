/*
 * Base for command outcomes: it carries the command id as code, a message, an optional cause, and
 * an origin that subclasses fill through recordCallerName.
 */
package com.quanorix.emswbe.library.commands;

public abstract class CommandResult
{
  protected final int code;
  protected final String message;
  protected final Exception cause;
  protected Command command;
  /**
   * Stays null until recordCallerName is called.
   */
  protected String origin;

  public CommandResult(int code, Exception cause)
  {
    this.code = code;
    // The cause must not be null, because its message is read here.
    this.message = cause.getMessage();
    this.cause = cause;
    this.command = null;
  }

  public CommandResult(int code, String message) {
    this.code = code;
    this.message = message;
    this.cause = null;
    this.command = null;
  }

  public int getCode()
  {
    return this.code;
  }

  public abstract void recordCallerName();

  public String getOrigin()
  {
    return this.origin;
  }
}

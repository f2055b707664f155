/*
 * Callback that receives each outcome's id, payload and arg1 flag from the dispatcher.
 */
package com.quanorix.emswbe.library.commands;

public abstract interface CommandListener
{
  public abstract void onCommandResult(int paramInt1, Object paramObject, int paramInt2);
}

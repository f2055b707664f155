/*
 * Caller-facing dispatcher API: queue commands or built-in ids, and register listeners that also
 * collect results buffered while no listener was registered.
 */
package com.quanorix.emswbe.library.commands;

import java.util.List;

public interface CommandManager
{
  public abstract int enqueue(Command paramCommand);

  public abstract List registerListener(CommandListener paramCommandListener);

  public abstract void executeCommand(int paramInt);

  public abstract void unregisterListener(CommandListener paramCommandListener);
}

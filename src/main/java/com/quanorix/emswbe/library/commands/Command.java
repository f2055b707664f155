/*
 * A unit of work the dispatcher runs: it has an id and an argument, does its work in execute, and
 * offers an optional CommandResult afterwards.
 */
package com.quanorix.emswbe.library.commands;

public abstract interface Command
{
  public abstract int getId();

  public abstract void setId(int paramInt);

  public abstract void setArgument(Object paramObject);

  public abstract Object getArgument();

  public abstract void execute();

  public abstract CommandResult getResult();
}

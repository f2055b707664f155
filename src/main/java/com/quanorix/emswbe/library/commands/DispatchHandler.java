/*
 * Handler the worker posts results to; it forwards each message to CommandDispatcher.dispatch on
 * the thread of its Looper.
 */
package com.quanorix.emswbe.library.commands;

import android.os.Handler;
import android.os.Message;

class DispatchHandler extends Handler
{
  final CommandDispatcher executor;

  DispatchHandler(CommandDispatcher executor)
  {
    this.executor = executor;
  }

  @Override
  public void handleMessage(Message msg)
  {
    this.executor.dispatch(msg);
  }
}

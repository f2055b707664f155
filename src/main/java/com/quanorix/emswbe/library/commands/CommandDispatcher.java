/*
 * Runs commands one after another on a worker thread and hands their outcomes to registered
 * listeners. Callers put commands on a concurrent queue through enqueue or queueCommand, and each
 * add releases one semaphore permit. run waits for a permit, drains the queue, executes each
 * command and posts a Message to DispatchHandler. The handler passes that message back to dispatch
 * on the thread whose Looper it is bound to. dispatch calls every listener or, when none is
 * registered, buffers the message until registerListener collects it. The initialized and
 * servicesStarted flags track whether startup (id 1) and service start (id 2) are still pending.
 */
package com.quanorix.emswbe.library.commands;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.commands.impl.ServiceStartCommand;
import com.quanorix.emswbe.library.commands.impl.StartupCommand;
import com.quanorix.emswbe.library.commands.impl.UpdateCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class CommandDispatcher implements CommandManager, Runnable
{
  /**
   * Starts with one permit, so the first acquire in run passes at once. Each add to the queue
   * releases one more permit, and a permit left over after the queue was drained only costs a pass
   * over an empty queue.
   */
  private final Semaphore semaphore = new Semaphore(1);
  /**
   * Built-in commands indexed by their fixed id; initCommands fills slots 1 to 3.
   */
  private final Command[] commands;
  private final List listeners;
  private final List pendingMessages;
  private final List completed;
  private final List deferred;
  /**
   * Created during field initialization without a Looper argument, so it binds to the Looper of
   * the thread that constructs the dispatcher, and dispatch runs on that thread rather than on the
   * worker.
   */
  private final Handler handler = new DispatchHandler(this);
  private final EmsApplication application;
  /**
   * Last id handed out by enqueue; starting at 5 makes the first dynamic id 6.
   */
  private int sequence;
  private volatile boolean running;
  private volatile boolean busy;
  /**
   * initialized and servicesStarted are false only while a queued startup or service-start command
   * has not yet finished or thrown; isReady needs both.
   */
  private volatile boolean initialized;
  private volatile boolean servicesStarted;
  private final Queue queue;

  public CommandDispatcher(Application app)
  {
    this.application = ((EmsApplication)app);
    this.sequence = 5;
    this.commands = new Command[5];
    this.queue = new ConcurrentLinkedQueue();
    initCommands(app);
    this.listeners = new ArrayList();
    this.pendingMessages = new ArrayList();
    this.completed = new ArrayList();
    this.deferred = new ArrayList();
    this.running = true;
    this.busy = false;
    // Both flags start true, so isReady holds until a startup or service start is queued.
    this.initialized = true;
    this.servicesStarted = true;
  }

  private void initCommands(Application app) {
    this.commands[1] = new StartupCommand(app);
    this.commands[2] = new ServiceStartCommand(app);
    this.commands[3] = new UpdateCommand((EmsApplication)app, ((EmsApplication)app).getSettings());
  }

  /**
   * Listeners receive the id, the payload and arg1, which is 0 when obj is the command's argument
   * and -1 when obj is a CommandResult. With no listener, only what and obj are stored as a Pair.
   */
  void dispatch(Message msg)
  {
    if (!this.listeners.isEmpty())
    {
      Iterator iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
        CommandListener listener = (CommandListener)iterator.next();
        listener.onCommandResult(msg.what, msg.obj, msg.arg1);
      }
    } else {
      this.pendingMessages.add(new Pair(Integer.valueOf(msg.what), msg.obj));
    }
  }

  @Override
  public int enqueue(Command commandObject) {
    int commandCode = -1;

    if (commandObject != null) {
      // Dynamic ids start above the built-in command slots
      if (this.sequence == 2147483647)
      {
        this.sequence =5;
      }
      // The id is set before the command is queued, so the worker only sees numbered commands;
      // enqueue returns this id, or -1 for a null command.
      commandObject.setId(++this.sequence);
      this.queue.add(commandObject);
      this.semaphore.release();
      commandCode = commandObject.getId();
    }
    return commandCode;
  }

  @Override
  public List registerListener(CommandListener listener)
  {
    if (listener != null)
    {
      this.listeners.add(listener);
    }

    // Returns a copy of the buffer and empties it, so each pending message is handed out once; a
    // null listener still drains the buffer.
    List result = new ArrayList();
    result.addAll(this.pendingMessages);
    this.pendingMessages.clear();
    return result;
  }

  @Override
  public void executeCommand(int commandId)
  {
    queueCommand(commandId, null);
  }

  public void queueCommand(int commandId, Object argument) {
    // Only ids 0 to 4 index the built-in array; any other id is ignored without queuing anything
    // or releasing a permit.
    if ((commandId >= 0) && (commandId < 5)) {
      Command invokedCommand = this.commands[commandId];
      invokedCommand.setArgument(argument);
      this.queue.add(invokedCommand);
      // The flag is lowered so that isReady stays false until the worker finishes this command or
      // catches its exception.
      if (commandId==1) {
        this.initialized = false;
      }
      if (commandId==2)
      {
        this.servicesStarted = false;
      }
      this.semaphore.release();
    }
  }

  public boolean isReady() {
    return (this.initialized) && (this.servicesStarted);
  }

  @Override
  public void unregisterListener(CommandListener listener)
  {
    if (listener != null)
    {
      this.listeners.remove(listener);
    }
  }

  @Override
  public void run()
  {
    // Gives the worker thread a Looper; Looper.loop is reached only after the while loop ends.
    Looper.prepare();
    while (this.running) {
      // Keeps the id of the command being run so a thrown exception is reported under it. It stays
      // 0 when the failure happens before any command was polled, for example an interrupted
      // acquire.
      int commandCode = 0;
      try {
        this.semaphore.acquire();
        this.busy = true;

        while (!this.queue.isEmpty()) {
          Command currentCommand = (Command)this.queue.poll();

          if (currentCommand == null)
          {
            break;
          }
          commandCode = currentCommand.getId();
          currentCommand.execute();
          // The flags are raised once execute returns, whether or not the command left a failure
          // result.
          if (currentCommand.getId()==1) {
            this.initialized = true;
          }
          if (currentCommand.getId()==2)
          {
            this.servicesStarted = true;
          }
          // With no result, the message carries arg1 0 and the command's argument, which for
          // UpdateCommand is the database version. With a result, it carries arg1 -1 and the
          // CommandResult.
          CommandResult commandRun = currentCommand.getResult();
          if (commandRun == null)
            this.handler.sendMessage(Message.obtain(null, currentCommand.getId(), 0, 0, currentCommand.getArgument()));
          else
            this.handler.sendMessage(Message.obtain(null, currentCommand.getId(), -1, -1, currentCommand.getResult()));
        }
        this.busy = false;
      }
      catch (Exception ex)
      {
        if (LogFile.loggingEnabled) {
          ex.printStackTrace();
        }
        // A command that threw still clears its pending flag, so isReady does not stay false after
        // a failure.
        if (commandCode==1) {
          this.initialized = true;
        }
        if (commandCode==2) {
          this.servicesStarted = true;
        }
        // Posted with what set to the failing id and arg1 -1, like a returned result, and
        // recordCallerName stores "run" as its origin. Commands still queued behind the failed one
        // run on a later pass, which waits for another permit.
        CommandResult cr = new CommandFailure(commandCode, ex);
        cr.recordCallerName();
        this.handler.sendMessage(Message.obtain(null, cr.getCode(), -1, -1, cr));
        // On interruption the interrupt status is restored and the application is asked for a new
        // worker thread. This thread then returns without reaching Looper.loop.
        if ((ex instanceof InterruptedException)) {
          Thread.currentThread().interrupt();
          this.application.startNewWorkerThread();
          return;
        }
      }
    }
    Looper.loop();
  }
}

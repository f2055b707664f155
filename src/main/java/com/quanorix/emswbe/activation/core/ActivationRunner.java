/*
 * Drives activation in one of two ways. activate runs on the caller's thread and returns the code.
 * activateAsync and activateAsyncReportingCode start a background thread whose task reads this
 * runner's context and debug flag and reports through postResult. Each entry point first records
 * the mode in activationMode. activate and ActivationTask save the parsed state only when the
 * server code is zero; ActivationCodeTask never saves it.
 */
package com.quanorix.emswbe.activation.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

public class ActivationRunner {

    private Handler handler;
    Context context;
    /**
     * The last mode passed to an activate method; 0 before any call.
     */
    private int activationMode = 0;

    /**
     * Reached only through the public constructor, which then replaces the null handler.
     */
    private ActivationRunner() {
        ProtectionFlags.getInstance().sendLog(
                32, 268435456,
                50331904,
                "ActivationRunner.ActivationRunner() += entering constructor...");

        handler = null;

        ProtectionFlags.getInstance().sendLog(
                32, 268435456,
                50331904,
                "ActivationRunner.ActivationRunner() -= leaving constructor...");
    }

    public ActivationRunner(Handler handler, Context context) {
        this();

        this.handler = handler;
        this.context = context;
    }

    void postResult(int errCode) {
        // Without a handler the result is dropped; the code travels as Message.what.
        if (handler != null)
            handler.sendMessage(Message.obtain(null, errCode));
    }

    public int getActivationMode() {
        return activationMode;
    }

    public void activateAsync(int mode, ActivationRequest data) {
        // Set on the caller's thread before the task starts, so getActivationMode reflects it at
        // once.
        activationMode = mode;

        new Thread(
                new ActivationTask(this, data, mode),
                "ActivationThread"
        ).start();
    }

    /**
     * Results already sent stay with the old handler; only later postResult calls use this one.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Package-private so the tasks can read it; when true, the full request XML is written to the
     * Android log under tag "Ems".
     */
    boolean debug = false;

    /**
     * Blocks the calling thread through the network exchange. It returns 0 after saving the state,
     * and otherwise returns the server's nonzero code or a local code from 500 to 505.
     */
    public int activate(int mode, ActivationRequest data) {
        activationMode = mode;

        ProtectionFlags.getInstance().sendLog(
                32, 268435456,
                50331904,
                "ActivationRunner.activate().Thread.run() += entering method...");

        try {
            if (Tools.isNetworkAvailable(context)) {
                if (data != null) {
                    RegisteringRequest request = new RegisteringRequest(mode, data);
                    String xml = request.toXml();
                    if (debug) {
                        Log.i("Ems", "Activation xml " + xml);
                    }
                    if (xml != null) {
                        ActivationClient response = new ActivationClient(xml);
                        if (response.isServerReachable()) {
                            byte[] s = response.exchangeData();
                            if (s != null) {

                                ActivationState state = response.parseState(s);
                                if (state != null) {
                                    state.init(Tools.getDeviceId(context, false));
                                    state.debugDump();
                                    int status = state.getErrorCode();
                                    if (status == 0) {
                                        ProtectionFlags.getInstance().sendLog(
                                                32, 0,
                                                50331904,
                                                "ActivationRunner.activate().Thread.run() == myStateResult.getErrorCode() = NO_ERROR");

                                        state.saveToFile(context);
                                    } else {
                                        // A nonzero server code is rethrown so it passes through
                                        // the same logging and return as the local failures.
                                        throw new ActivationException(status);
                                    }
                                } else {
                                    throw new ActivationException(505);
                                }
                            } else {
                                throw new ActivationException(504);
                            }
                        } else {
                            throw new ActivationException(503);
                        }
                    } else {
                        throw new ActivationException(502);
                    }
                } else {
                    throw new ActivationException(501);
                }
            } else {
                throw new ActivationException(500);
            }
        } catch (ActivationException e) {
            e.logDetails();

            return e.getErrorCode();
        }

        return 0;
    }

    public void activateAsyncReportingCode(int mode, ActivationRequest data) {
        activationMode = mode;
        // Same thread name as activateAsync; only the task differs, and this task posts the server
        // code without saving the state.
        new Thread(
                new ActivationCodeTask(this, data, mode),
                "ActivationThread"
        ).start();
    }
}

/*
 * Performs one asynchronous activation for ActivationRunner.activateAsync and posts exactly one
 * code to the runner's handler. The steps match ActivationRunner.activate: network, request, XML,
 * server reach, exchange, parse. Each failed step throws its local code from 500 to 505. A parsed
 * state with code 0 is saved through the runner's context and 0 is posted; any other code is
 * rethrown, logged and posted.
 */
package com.quanorix.emswbe.activation.core;

import android.util.Log;

import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

class ActivationTask implements Runnable {
    final ActivationRunner runner;
    final ActivationRequest request;
    /**
     * Passed in by the runner rather than read from runner.activationMode, so a later call on the
     * runner cannot change this task's mode.
     */
    final int activationMode;


    ActivationTask(ActivationRunner runner, ActivationRequest request, int activationMode) {
        this.runner = runner;
        this.request = request;
        this.activationMode = activationMode;
    }

    @Override
    public void run() {
        ProtectionFlags.getInstance().sendLog(
                32, 268435456,
                50331904,
                "ActivationRunner.activate().Thread.run() += entering method...");

        try {
            if (Tools.isNetworkAvailable(runner.context)) {
                if (request != null) {
                    // The local wrapper hides the field; this.request is still the caller's data,
                    // passed into the wrapper.
                    RegisteringRequest request = new RegisteringRequest(activationMode, this.request);
                    String xml = request.toXml();
                    if (runner.debug) {
                        Log.i("Ems", "Activation xml " + xml);
                    }
                    if (xml != null) {
                        ActivationClient response = new ActivationClient(xml);
                        if (response.isServerReachable()) {
                            byte[] s = response.exchangeData();
                            if (s != null) {

                                ActivationState state = response.parseState(s);
                                if (state != null) {
                                    state.init(Tools.getDeviceId(runner.context, false));
                                    state.debugDump();
                                    int status = state.getErrorCode();
                                    if (status == 0) {
                                        ProtectionFlags.getInstance().sendLog(
                                                32, 0,
                                                50331904,
                                                "ActivationRunner.activate().Thread.run() == myStateResult.getErrorCode() = NO_ERROR");

                                        // This runs before 0 is posted, so the handler sees 0 only
                                        // after saveToFile has returned.
                                        state.saveToFile(runner.context);
                                    } else {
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

            runner.postResult(e.getErrorCode());
            // Returning skips the success post below, so one run never posts twice.
            return;
        }

        // Reached only when the state was saved without an exception.
        runner.postResult(0);
    }

}

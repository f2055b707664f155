/*
 * Runs one activation exchange on the worker thread started by
 * ActivationRunner.activateAsyncReportingCode and posts one integer to the runner's handler. The
 * checks run in a fixed order: network, request, XML build, server reach, data exchange, state
 * parse. The first failure throws an ActivationException whose local code, from 500 to 505, is
 * logged and posted. Once a state is parsed, its own error code goes to the handler, whether it is
 * zero or not.
 */
package com.quanorix.emswbe.activation.core;

import android.util.Log;

import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

class ActivationCodeTask implements Runnable {
    final ActivationRunner runner;
    final ActivationRequest request;
    /**
     * The mode handed to RegisteringRequest; the runner also stores it in its own field before
     * starting the thread.
     */
    final int activationMode;

    ActivationCodeTask(ActivationRunner runner, ActivationRequest request, int activationMode) {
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
                    // The local hides the field: this.request is the caller's data, and the local
                    // is the wrapper that builds the XML from it.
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
                                    // The state gets the device id before its dump and error code
                                    // are read.
                                    state.init(Tools.getDeviceId(runner.context, false));
                                    state.debugDump();
                                    int status = state.getErrorCode();
                                    // reports the server's code as is, without saving the state
                                    runner.postResult(status);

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
            return;
        }

    }

}

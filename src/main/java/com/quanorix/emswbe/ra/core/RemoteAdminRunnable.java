package com.quanorix.emswbe.ra.core;

import com.quanorix.emswbe.jniwrappers.RaWrappers;

/**
 * Initializes the remote administration values and runs the native RA loop.
 */
class RemoteAdminRunnable implements Runnable {

    final RemoteAdminService service;

    RemoteAdminRunnable(final RemoteAdminService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // RA values are initialized first so they exist before the native loop starts.
        RaSettingsInitializer.getInstance().initRaValues();
        RaWrappers.RAExecute();
    }
}

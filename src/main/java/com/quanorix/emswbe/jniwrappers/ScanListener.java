/*
 * Called on the scan thread with the final settings, before the scan handle is closed.
 */
package com.quanorix.emswbe.jniwrappers;

public interface ScanListener
{
    void onScanFinished(ScannerWrappers.ScannerSettings scannerSettings);
}

/*
 * Runnable wrapper that refreshes a ScanDialog's results by calling updateResultsInUi.
 */
package com.quanorix.emswbe.antivirus;

class ScanDialogUiUpdater implements Runnable {
    final ScanDialog dialog;

    ScanDialogUiUpdater(ScanDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        this.dialog.updateResultsInUi();
    }
}

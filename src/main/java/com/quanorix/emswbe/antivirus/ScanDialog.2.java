package com.quanorix.emswbe.antivirus;

/**
 * Callback for scan progress: status text and the current scan id.
 */
public interface ScanDialog
{

  void updateMessage(String message);

  void updateScanId(int scanId);
}

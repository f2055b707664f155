package com.quanorix.emswbe.antivirus;

/**
 * Callback for scan progress: status text and the current scan id.
 */
public interface ScanProgressListener
{

  void updateMessage(String message);

  void updateScanId(int scanId);
}

package com.quanorix.emswbe.securityaudit.audit;

import com.quanorix.emswbe.securityaudit.AuditListener;

/**
 * Status monitor of the security audit.
 */
public interface AuditMonitor {
    /**
     * Add audit listener to the monitor.
     * @param listener audit listener
     */
    void addListener(AuditListener listener);

    /**
     * Remove audit listener from the monitor.
     * @param listener audit listener
     */
    void removeListener(AuditListener listener);

    /**
     * Refresh the monitor's data.
     */
    void refresh();
    
    /**
     * Start audit monitor
     */
    void start2();
    
    /**
     * Stop audit monitor
     */
    void stop();
    
    /**
     * Update listener
     * @param listener audit listener
     */
    void updateListener(AuditListener listener);
        
    /**
     * Returns true when given information has interest for this monitor
     */
    boolean accepts(ProcessInfo info);
}

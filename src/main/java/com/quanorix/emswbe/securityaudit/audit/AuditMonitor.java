package com.quanorix.emswbe.securityaudit.audit;

import com.quanorix.emswbe.securityaudit.AuditListener;

/**
 * Status monitor of the security audit.
 */
public interface AuditMonitor {
    /**
     * Sets the listener that gets the running processes.
     * @param listener audit listener
     */
    void setProcessListener(AuditListener listener);

    /**
     * Sets the listener that gets the running services.
     * @param listener audit listener
     */
    void setServiceListener(AuditListener listener);

    /**
     * Refresh the monitor's data.
     */
    void refresh();
    
    /**
     * Start audit monitor
     */
    void start();
    
    /**
     * Stop audit monitor
     */
    void stop();
    
    /**
     * Sets the listener that gets the running tasks.
     * @param listener audit listener
     */
    void setTaskListener(AuditListener listener);
        
    /**
     * Ends the given process; returns true when it was handled
     */
    boolean kill(ProcessInfo info);
}

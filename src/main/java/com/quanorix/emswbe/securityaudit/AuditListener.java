package com.quanorix.emswbe.securityaudit;

import com.quanorix.emswbe.securityaudit.audit.ProcessInfo;

/**
 * Listener of an audit monitor; receives each refreshed list.
 */
public interface AuditListener {
    /**
     * Called with the current list of the monitored kind.
     * @param infos processes, services or tasks
     */
    void update(ProcessInfo[] infos);
}

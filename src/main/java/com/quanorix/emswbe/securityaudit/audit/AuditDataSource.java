package com.quanorix.emswbe.securityaudit.audit;

/**
 * Source of audit log entries and their reports.
 */
public interface AuditDataSource {
    /**
     * Returns all log entries.
     */
    public LogEntry[] getItems();

    /**
     * Result data associated with a given audit item.
     */
    public AuditResult[] getReports(String pathName);

}

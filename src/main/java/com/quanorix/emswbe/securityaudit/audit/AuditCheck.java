package com.quanorix.emswbe.securityaudit.audit;

import android.os.Handler;

/** Security audit item that can create a report and attempt a fix. */
public interface AuditCheck {

    /**
     * Builds this item's report; each implementation decides how the two flags are used.
     */
    public AuditResult createReport(boolean isFullReport, boolean createFixIntent);

    /**
     * Attempt to apply a fix to the status of this audit item
     * @return the resulting fix status
     */
    public FixStatus applyFix(Handler fixHandler);
}

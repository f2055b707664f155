package com.quanorix.emswbe.securityaudit.audit;

/**
 * An enum describing the state of the audit item after an attempt to apply a fix for the item
 * finishes.
 */
public enum FixStatus {
    /**
     * applyFix sends the ordinal as Message.what, so reordering these changes what handlers
     * receive.
     */
    Fixed, NotFixed, NotFixable,
}

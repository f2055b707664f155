/*
 * Thrown to ContactSyncWorker, which waits for the syncer and rereads storage paths before
 * retrying.
 */
package com.quanorix.emswbe.antitheft.sms;

class SyncAbortException extends Exception {
}

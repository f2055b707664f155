package com.quanorix.emswbe.antitheft.sms;

import java.util.List;

/**
 * The store used to load and persist commands.
 */
public interface CommandStore {

    /**
     * Load all commands in the specified bucket from the underlying store and return them.
     *
     * @param bucketId the bucket to load commands from
     * @return the list of commands loaded from the underlying store.
     */
    List load(String bucketId);

    /**
     * Replace the state of the bucketId bucket with the specified commands.
     *
     * @return true if commands have been successfully persisted to the bucket, false otherwise.
     */
    boolean save(String bucketId, List commands);
}

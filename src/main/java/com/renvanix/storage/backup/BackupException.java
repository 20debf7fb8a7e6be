/*
 * Signals that a backup failed, with either a message or the underlying cause.
 */
package com.renvanix.storage.backup;

/**
 * A backup could not be made.
 */
public class BackupException extends Exception {

    public BackupException(final String message) {
        super(message);
    }

    public BackupException(final Throwable cause) {
        super(cause);
    }
}

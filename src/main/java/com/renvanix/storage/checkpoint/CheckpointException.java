/*
 * Signals that a checkpoint operation failed, with either a message or the underlying cause.
 */
package com.renvanix.storage.checkpoint;

/**
 * A checkpoint could not be created, listed or removed.
 */
public class CheckpointException extends Exception {

    public CheckpointException(final String message) {
        super(message);
    }

    public CheckpointException(final Throwable cause) {
        super(cause);
    }
}

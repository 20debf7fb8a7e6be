/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.storage.lock;

/**
 * Locks on database resources.
 */
public interface Lock {

    /**
     * The mode in which a resource is locked.
     */
    enum LockMode {
        READ_LOCK,
        WRITE_LOCK
    }
}

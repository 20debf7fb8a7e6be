/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.storage.rocks.metadata.iterator;

import java.util.Iterator;

/**
 * An iterator that holds resources until it is closed.
 */
public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {

    @Override
    void close();
}

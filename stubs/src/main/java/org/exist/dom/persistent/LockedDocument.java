/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom.persistent;

/**
 * A document held under a lock until close. The stand-in's one broker runs on one thread, so it
 * takes no lock and close releases nothing.
 */
public class LockedDocument implements AutoCloseable {

    private final DocumentImpl document;

    public LockedDocument(final DocumentImpl document) {
        this.document = document;
    }

    public DocumentImpl getDocument() {
        return document;
    }

    @Override
    public void close() {
    }
}

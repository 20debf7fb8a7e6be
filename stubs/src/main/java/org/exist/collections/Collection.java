/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.collections;

import java.util.UUID;

/**
 * A collection of the database, known by its UUID and found at its URI, held until close. The
 * stand-in's one broker runs on one thread, so it takes no lock and close releases nothing.
 */
public class Collection implements AutoCloseable {

    private final UUID uuid;
    private final String uri;

    public Collection(final UUID uuid, final String uri) {
        this.uuid = uuid;
        this.uri = uri;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getURI() {
        return uri;
    }

    @Override
    public void close() {
    }
}

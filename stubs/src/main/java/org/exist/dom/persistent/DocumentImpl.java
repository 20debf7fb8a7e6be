/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom.persistent;

import java.util.UUID;

/**
 * A document stored in the database, known by its UUID and found at its URI. The stand-in keeps
 * no content for it.
 */
public class DocumentImpl {

    private final UUID uuid;
    private final String uri;

    public DocumentImpl(final UUID uuid, final String uri) {
        this.uuid = uuid;
        this.uri = uri;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getURI() {
        // A plain String here, whereas eXist's DocumentImpl.getURI gives an XmldbURI.
        return uri;
    }
}

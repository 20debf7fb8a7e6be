/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom.persistent;

import org.exist.xquery.value.Item;
import org.exist.xquery.value.Type;

/**
 * The document node of a stored document, as an item; it prints as the document's URI.
 */
public class NodeProxy implements Item {

    private final DocumentImpl document;

    public NodeProxy(final DocumentImpl document) {
        this.document = document;
    }

    /**
     * The stand-in's documents hold no text, so their string value is empty.
     */
    @Override
    public String getStringValue() {
        return "";
    }

    @Override
    public int getType() {
        // This is always a document node here, whereas eXist's NodeProxy reports the type of the
        // node it points to.
        return Type.DOCUMENT;
    }

    @Override
    public String toString() {
        return document.getURI();
    }
}

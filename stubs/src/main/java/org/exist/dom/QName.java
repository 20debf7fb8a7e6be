/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom;

import javax.annotation.Nullable;

/**
 * A name in a namespace, printed as prefix:local, or local alone when it has no prefix.
 */
public class QName {

    private final String localPart;
    private final String namespaceURI;
    @Nullable private final String prefix;

    public QName(final String localPart, final String namespaceURI) {
        this(localPart, namespaceURI, null);
    }

    public QName(final String localPart, final String namespaceURI, @Nullable final String prefix) {
        this.localPart = localPart;
        this.namespaceURI = namespaceURI;
        this.prefix = prefix;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    @Override
    public String toString() {
        return prefix == null || prefix.isEmpty() ? localPart : prefix + ':' + localPart;
    }
}

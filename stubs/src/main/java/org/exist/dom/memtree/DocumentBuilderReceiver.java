/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom.memtree;

import org.exist.dom.QName;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Receives SAX events, such as a marshaller's, into a MemTreeBuilder, under its open element. The
 * caller starts and ends the document, so the document events are ignored.
 */
public class DocumentBuilderReceiver extends DefaultHandler {

    private final MemTreeBuilder builder;

    public DocumentBuilderReceiver(final MemTreeBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        final int colon = qName.indexOf(':');
        builder.startElement(new QName(localName, uri, colon < 0 ? null : qName.substring(0, colon)), attributes);
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        builder.endElement();
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        builder.characters(new String(ch, start, length));
    }
}

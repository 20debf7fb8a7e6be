/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom.memtree;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.exist.dom.QName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * Builds an in-memory document, one event at a time, on the JDK's DOM.
 */
public class MemTreeBuilder {

    private Document document;
    private Node current;

    public void startDocument() {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (final ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        current = document;
    }

    /**
     * Opens an element under the open one; further events go inside it until its endElement.
     */
    public void startElement(final QName qname, @Nullable final Attributes attributes) {
        final Element element = document.createElementNS(emptyToNull(qname.getNamespaceURI()), qname.toString());
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                element.setAttributeNS(emptyToNull(attributes.getURI(i)), attributes.getQName(i), attributes.getValue(i));
            }
        }
        current = current.appendChild(element);
    }

    /**
     * Adds text to the open element.
     */
    public void characters(final String text) {
        current.appendChild(document.createTextNode(text));
    }

    public void endElement() {
        current = current.getParentNode();
    }

    /**
     * The DOM is whole once its elements are closed, so nothing is left to do.
     */
    public void endDocument() {
    }

    public DocumentImpl getDocument() {
        return new DocumentImpl(document);
    }

    @Nullable
    private static String emptyToNull(@Nullable final String namespaceURI) {
        return namespaceURI == null || namespaceURI.isEmpty() ? null : namespaceURI;
    }
}

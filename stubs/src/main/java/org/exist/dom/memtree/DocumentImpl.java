/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.dom.memtree;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.exist.xquery.value.Item;
import org.exist.xquery.value.Type;
import org.w3c.dom.Document;

/**
 * An in-memory document made by a MemTreeBuilder; it prints as indented XML.
 */
public class DocumentImpl implements Item {

    private final Document document;

    DocumentImpl(final Document document) {
        this.document = document;
    }

    /**
     * The text of the whole document.
     */
    @Override
    public String getStringValue() {
        return document.getDocumentElement().getTextContent();
    }

    @Override
    public int getType() {
        return Type.DOCUMENT;
    }

    @Override
    public String toString() {
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            final StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(xml));
            return xml.toString().trim();
        } catch (final TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}

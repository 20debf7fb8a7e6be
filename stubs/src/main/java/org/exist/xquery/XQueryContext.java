/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import java.util.ArrayDeque;
import java.util.Deque;

import org.exist.dom.memtree.MemTreeBuilder;
import org.exist.security.Subject;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;

/**
 * What a function sees of the query that calls it: the broker, the user and the transaction, and
 * a stack of builders for the documents that it makes.
 */
public class XQueryContext {

    private final DBBroker broker;
    private final Subject subject;
    private final Txn transaction;
    private final Deque<MemTreeBuilder> documentBuilders = new ArrayDeque<>();

    public XQueryContext(final DBBroker broker, final Subject subject, final Txn transaction) {
        this.broker = broker;
        this.subject = subject;
        this.transaction = transaction;
    }

    public DBBroker getBroker() {
        return broker;
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * The user whose rights apply; the stand-in runs every call as the user who made it.
     */
    public Subject getEffectiveUser() {
        return subject;
    }

    public Txn getCurrentTransaction() {
        return transaction;
    }

    /**
     * Starts a new document builder, until the matching popDocumentContext.
     */
    public void pushDocumentContext() {
        documentBuilders.push(new MemTreeBuilder());
    }

    public MemTreeBuilder getDocumentBuilder() {
        return documentBuilders.peek();
    }

    public void popDocumentContext() {
        documentBuilders.pop();
    }
}

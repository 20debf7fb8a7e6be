/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import org.exist.dom.QName;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;
import org.exist.xquery.value.Sequence;

/**
 * A function implemented in Java; one instance is made for each call of one signature.
 */
public abstract class BasicFunction {

    protected final XQueryContext context;
    private final FunctionSignature signature;

    protected BasicFunction(final XQueryContext context, final FunctionSignature signature) {
        this.context = context;
        this.signature = signature;
    }

    public QName getName() {
        return signature.getName();
    }

    public FunctionSignature getSignature() {
        return signature;
    }

    /**
     * Evaluates the function with its arguments, one sequence each.
     */
    public abstract Sequence eval(DBBroker broker, Txn transaction, Sequence[] args, Sequence contextSequence) throws XPathException;
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import org.exist.dom.QName;

/**
 * The name and arity of one function; a function of several arities has one signature each.
 */
public class FunctionSignature {

    private final QName name;
    private final int argumentCount;

    public FunctionSignature(final QName name, final int argumentCount) {
        this.name = name;
        this.argumentCount = argumentCount;
    }

    public QName getName() {
        return name;
    }

    public int getArgumentCount() {
        return argumentCount;
    }
}

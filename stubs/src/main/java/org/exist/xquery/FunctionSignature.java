/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import org.exist.dom.QName;
import org.exist.xquery.value.FunctionParameterSequenceType;
import org.exist.xquery.value.FunctionReturnSequenceType;

/**
 * The name, parameter types and return type of one function; a function of several arities has
 * one signature each.
 */
public class FunctionSignature {

    private final QName name;
    private final FunctionReturnSequenceType returnType;
    private final FunctionParameterSequenceType[] argumentTypes;

    /**
     * This signature holds no description, which eXist's FunctionSignature keeps and returns from
     * getDescription.
     */
    public FunctionSignature(final QName name, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType[] argumentTypes) {
        this.name = name;
        this.returnType = returnType;
        this.argumentTypes = argumentTypes;
    }

    public QName getName() {
        return name;
    }

    public int getArgumentCount() {
        return argumentTypes.length;
    }

    public FunctionParameterSequenceType[] getArgumentTypes() {
        return argumentTypes;
    }

    public FunctionReturnSequenceType getReturnType() {
        return returnType;
    }
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

/**
 * Binds a signature to the class that implements it.
 */
public class FunctionDef {

    private final FunctionSignature signature;
    private final Class<? extends BasicFunction> implementingClass;

    public FunctionDef(final FunctionSignature signature, final Class<? extends BasicFunction> implementingClass) {
        this.signature = signature;
        this.implementingClass = implementingClass;
    }

    public FunctionSignature getSignature() {
        return signature;
    }

    public Class<? extends BasicFunction> getImplementingClass() {
        return implementingClass;
    }
}

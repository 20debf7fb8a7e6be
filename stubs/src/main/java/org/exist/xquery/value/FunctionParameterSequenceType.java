/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * One parameter of a function signature, with the item type its argument must have.
 */
public class FunctionParameterSequenceType extends SequenceType {

    /**
     * Takes only the item type, where the real class also takes a parameter name, cardinality and
     * description.
     */
    public FunctionParameterSequenceType(final int primaryType) {
        super(primaryType);
    }
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * The return type of a function signature, with the item type its result must have.
 */
public class FunctionReturnSequenceType extends SequenceType {

    /**
     * Takes only the item type, where the real class also takes a cardinality and description.
     */
    public FunctionReturnSequenceType(final int primaryType) {
        super(primaryType);
    }
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * An ordered sequence of items, the value of every XQuery expression.
 */
public interface Sequence {

    Sequence EMPTY_SEQUENCE = new ValueSequence(0);

    /**
     * The string value of the first item, or "" for the empty sequence.
     */
    String getStringValue();

    boolean isEmpty();

    Item itemAt(int pos);

    int getItemCount();
}

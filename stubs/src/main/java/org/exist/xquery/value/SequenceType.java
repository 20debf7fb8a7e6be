/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

import org.exist.xquery.ErrorCodes;
import org.exist.xquery.XPathException;

/**
 * The declared item type of a parameter or a result; the stand-in checks the type of each item
 * but not how many there are.
 */
public class SequenceType {

    private final int primaryType;

    public SequenceType(final int primaryType) {
        this.primaryType = primaryType;
    }

    /**
     * Throws XPTY0004 unless every item of the sequence is of the declared type; what names the
     * sequence in the message.
     */
    public void checkType(final Sequence sequence, final String what) throws XPathException {
        for (int i = 0; i < sequence.getItemCount(); i++) {
            // Compares type codes for equality only, so no subtype passes, unlike the real subtype
            // check.
            if (sequence.itemAt(i).getType() != primaryType) {
                throw new XPathException(null, ErrorCodes.XPTY0004, what + " does not match its declared type");
            }
        }
    }
}

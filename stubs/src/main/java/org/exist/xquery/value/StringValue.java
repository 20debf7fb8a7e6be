/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * An xs:string item.
 */
public class StringValue implements Item {

    private final String value;

    public StringValue(final String value) {
        this.value = value;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public int getType() {
        return Type.STRING;
    }

    @Override
    public String toString() {
        return value;
    }
}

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

    /**
     * Gives a Boolean for boolean.class, true for "true" in any case, and the string otherwise.
     */
    @Override
    public Object toJavaObject(final Class<?> target) {
        return target == boolean.class || target == Boolean.class ? Boolean.valueOf(value) : value;
    }

    @Override
    public String toString() {
        return value;
    }
}

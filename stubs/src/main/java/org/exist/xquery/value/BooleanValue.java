/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * An xs:boolean item, true() or false().
 */
public class BooleanValue implements Item {

    private final boolean value;

    public BooleanValue(final boolean value) {
        this.value = value;
    }

    @Override
    public String getStringValue() {
        return String.valueOf(value);
    }

    @Override
    public int getType() {
        return Type.BOOLEAN;
    }

    /**
     * Gives the Boolean for boolean.class or Boolean.class.
     */
    @Override
    public Object toJavaObject(final Class<?> target) {
        if (target == boolean.class || target == Boolean.class) {
            return value;
        }
        return Item.super.toJavaObject(target);
    }
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * One item, which is also the sequence of just itself.
 */
public interface Item extends Sequence {

    /**
     * The item's type, one of those in {@link Type}.
     */
    int getType();

    /**
     * Converts the item to a Java object of the target class; only booleans convert here.
     */
    default Object toJavaObject(final Class<?> target) {
        // Throws for every target, where real items convert to many Java types.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not convert to " + target.getName());
    }

    @Override
    default boolean isEmpty() {
        return false;
    }

    @Override
    default Item itemAt(final int pos) {
        return pos == 0 ? this : null;
    }

    @Override
    default int getItemCount() {
        return 1;
    }
}

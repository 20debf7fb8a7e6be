/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * The item types that the modules' signatures name.
 */
public final class Type {

    public static final int STRING = 1;
    public static final int DOCUMENT = 2;
    public static final int MAP = 3;
    public static final int BOOLEAN = 4;

    private Type() {
    }
}

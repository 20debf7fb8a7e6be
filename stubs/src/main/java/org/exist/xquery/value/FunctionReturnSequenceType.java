/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * The return type of a function signature. The stand-in checks no result types, so it keeps
 * nothing.
 */
public class FunctionReturnSequenceType {
}

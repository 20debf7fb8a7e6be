/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

/**
 * One parameter of a function signature. The stand-in checks no argument types, so a parameter
 * keeps nothing but its place in the signature.
 */
public class FunctionParameterSequenceType {
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.security;

/**
 * A user lacks the permission for an operation on a resource.
 */
public class PermissionDeniedException extends Exception {
}

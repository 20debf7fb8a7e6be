/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.security;

/**
 * A database user. The stand-in has no user accounts: admin is the one user with the DBA role.
 */
public class Subject {

    private final String name;

    public Subject(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasDbaRole() {
        // The name alone decides here, whereas eXist checks membership of the DBA group.
        return "admin".equals(name);
    }
}

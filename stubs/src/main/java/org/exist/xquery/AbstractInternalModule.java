/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A module of functions written in Java, bound to a namespace.
 */
public abstract class AbstractInternalModule {

    private final FunctionDef[] functions;

    /**
     * The stand-in's modules take no configuration, so the parameters are not kept.
     */
    protected AbstractInternalModule(final FunctionDef[] functions, final Map<String, List<?>> parameters) {
        this.functions = functions;
    }

    public abstract String getNamespaceURI();

    public abstract String getDefaultPrefix();

    public abstract String getDescription();

    public abstract String getReleaseVersion();

    /**
     * The function of this module with that local name and arity, or null.
     */
    @Nullable
    public FunctionDef getFunctionDef(final String localName, final int arity) {
        for (final FunctionDef def : functions) {
            if (def.getSignature().getName().getLocalPart().equals(localName) && def.getSignature().getArgumentCount() == arity) {
                return def;
            }
        }
        return null;
    }
}

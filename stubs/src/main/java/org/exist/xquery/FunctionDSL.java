/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import java.util.Arrays;

import org.exist.dom.QName;
import org.exist.xquery.value.FunctionParameterSequenceType;
import org.exist.xquery.value.FunctionReturnSequenceType;

/**
 * Static helpers with which the modules declare their signatures. Parameter names and
 * descriptions are taken for the callers' sake; the stand-in keeps each signature's name and types.
 */
public final class FunctionDSL {

    private FunctionDSL() {
    }

    /**
     * A parameter of exactly one item.
     */
    public static FunctionParameterSequenceType param(final String name, final int type, final String description) {
        // Cardinality is dropped, so param, optParam and manyParam all give the same object, while
        // eXist records exactly one, zero or one, and zero or more.
        return new FunctionParameterSequenceType(type);
    }

    /**
     * A parameter of zero or one item.
     */
    public static FunctionParameterSequenceType optParam(final String name, final int type, final String description) {
        return new FunctionParameterSequenceType(type);
    }

    /**
     * A parameter of any number of items.
     */
    public static FunctionParameterSequenceType manyParam(final String name, final int type, final String description) {
        return new FunctionParameterSequenceType(type);
    }

    /**
     * A result of exactly one item.
     */
    public static FunctionReturnSequenceType returns(final int type, final String description) {
        // As with parameters, returns, returnsOpt and returnsOptMany build the same object, and
        // the result cardinality that eXist records is lost.
        return new FunctionReturnSequenceType(type);
    }

    /**
     * A result of zero or one item.
     */
    public static FunctionReturnSequenceType returnsOpt(final int type, final String description) {
        return new FunctionReturnSequenceType(type);
    }

    /**
     * A result of any number of items.
     */
    public static FunctionReturnSequenceType returnsOptMany(final int type, final String description) {
        return new FunctionReturnSequenceType(type);
    }

    /**
     * The empty result; no item has type 0, so any item fails its check.
     */
    public static FunctionReturnSequenceType returnsNothing() {
        return new FunctionReturnSequenceType(0);
    }

    /**
     * The parameters of one arity, in order.
     */
    public static FunctionParameterSequenceType[] arity(final FunctionParameterSequenceType... paramTypes) {
        return paramTypes;
    }

    /**
     * Several arities of one function.
     */
    public static FunctionParameterSequenceType[][] arities(final FunctionParameterSequenceType[]... variableParamTypes) {
        return variableParamTypes;
    }

    public static FunctionSignature functionSignature(final QName name, final String description, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType... paramTypes) {
        return new FunctionSignature(name, returnType, paramTypes);
    }

    /**
     * One signature for each arity, all under the same name.
     */
    public static FunctionSignature[] functionSignatures(final QName name, final String description, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType[][] variableParamTypes) {
        return Arrays.stream(variableParamTypes)
                .map(paramTypes -> functionSignature(name, description, returnType, paramTypes))
                .toArray(FunctionSignature[]::new);
    }

    /**
     * Binds each signature to the class that implements it.
     */
    public static FunctionDef[] functionDefs(final Class<? extends BasicFunction> implementingClass, final FunctionSignature... signatures) {
        return Arrays.stream(signatures)
                .map(signature -> new FunctionDef(signature, implementingClass))
                .toArray(FunctionDef[]::new);
    }
}

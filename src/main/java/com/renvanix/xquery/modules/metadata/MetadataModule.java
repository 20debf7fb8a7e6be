/*
 * Registers the metadata XQuery module by binding each signature from MetadataFunctions to that
 * class under one namespace and default prefix. Its package-private helpers build signature QNames
 * in that namespace, and it defines the error codes that MetadataFunctions raises.
 */
package com.renvanix.xquery.modules.metadata;

import java.util.List;
import java.util.Map;

import org.exist.dom.QName;
import org.exist.xquery.AbstractInternalModule;
import org.exist.xquery.ErrorCodes;
import org.exist.xquery.FunctionDSL;
import org.exist.xquery.FunctionDef;
import org.exist.xquery.FunctionSignature;
import org.exist.xquery.value.FunctionParameterSequenceType;
import org.exist.xquery.value.FunctionReturnSequenceType;

public class MetadataModule extends AbstractInternalModule {
    public final static String NAMESPACE_URI = "http://renvanix.com/ns/xquery/metadata";
    public final static String PREFIX = "metadata";
    public final static String INCLUSION_DATE = "2019-01-07";
    public final static String RELEASED_IN_VERSION = "RenvaNix-1.0";

    /**
     * Each arity from the signature arrays is listed separately, so a signature left out of this
     * list is not registered with the module.
     */
    public final static FunctionDef[] functions = FunctionDSL.functionDefs(
            MetadataFunctions.class,
            MetadataFunctions.FS_PUT,
            MetadataFunctions.FS_GET[0],
            MetadataFunctions.FS_GET[1],
            MetadataFunctions.FS_REMOVE[0],
            MetadataFunctions.FS_REMOVE[1],
            MetadataFunctions.FS_DOCUMENTS[0],
            MetadataFunctions.FS_DOCUMENTS[1],
            MetadataFunctions.FS_COLLECTION_URIS[0],
            MetadataFunctions.FS_COLLECTION_URIS[1]
    );

    /**
     * The configuration parameters are passed unchanged to the base module.
     */
    public MetadataModule(final Map<String, List<?>> parameters) {
        super(functions, parameters);
    }

    @Override
    public String getNamespaceURI() {
        return NAMESPACE_URI;
    }

    @Override
    public String getDefaultPrefix() {
        return PREFIX;
    }

    @Override
    public String getDescription() {
        return "A module for accessing metadata";
    }

    @Override
    public String getReleaseVersion() {
        return RELEASED_IN_VERSION;
    }

    /**
     * The QName is given only the namespace and no prefix, which is the same pattern used for
     * every function in this module.
     */
    static FunctionSignature functionSignature(final String name, final String description,
                                               final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType... paramTypes) {
        return FunctionDSL.functionSignature(
                new QName(name, NAMESPACE_URI), description, returnType, paramTypes);
    }

    /**
     * variableParamTypes holds one parameter array per arity, and the returned array holds one
     * signature per arity in that order.
     */
    static FunctionSignature[] functionSignatures(final String name, final String description,
                                                  final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType[][] variableParamTypes) {
        return FunctionDSL.functionSignatures(
                new QName(name, NAMESPACE_URI), description, returnType, variableParamTypes);
    }




    /**
     * The QName carries both the namespace and the prefix, so errors report as
     * metadata:invalid-uuid or metadata:access-error. The private constructor means error codes
     * are created only inside this class.
     */
    static class MetadataModuleErrorCode extends ErrorCodes.ErrorCode {
        private MetadataModuleErrorCode(final String code, final String description) {
            super(new QName(code, NAMESPACE_URI, PREFIX), description);
        }
    }

    final static ErrorCodes.ErrorCode INVALID_UUID = new MetadataModuleErrorCode("invalid-uuid", "The provided UUID is invalid.");
    final static ErrorCodes.ErrorCode ACCESS_ERROR = new MetadataModuleErrorCode("access-error", "The Metadata could not be accessed.");
}

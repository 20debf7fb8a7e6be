/*
 * Registers the checkpoint functions as an internal XQuery module in the module namespace under
 * the prefix checkpoint. Supplies the helpers that name signatures in that namespace, and the
 * error codes the functions raise when a checkpoint operation fails.
 */
package com.renvanix.xquery.modules.checkpoint;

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

public class CheckpointModule extends AbstractInternalModule {

    public static final String NAMESPACE_URI = "http://renvanix.com/ns/xquery/checkpoint";
    public static final String PREFIX = "checkpoint";
    public static final String INCLUSION_DATE = "2020-07-14";
    public static final String RELEASED_IN_VERSION = "RenvaNix-1.0";
    /**
     * Each arity is listed explicitly by array index, two per function; adding an arity to a
     * signature array in CheckpointFunctions also needs a new entry here, or that form cannot be
     * called.
     */
    public static final FunctionDef[] functions = FunctionDSL.functionDefs(
            CheckpointFunctions.class,
            CheckpointFunctions.FS_CREATE_CHECKPOINT[0],
            CheckpointFunctions.FS_CREATE_CHECKPOINT[1],
            CheckpointFunctions.FS_LIST_CHECKPOINTS[0],
        	CheckpointFunctions.FS_LIST_CHECKPOINTS[1],
        	CheckpointFunctions.FS_REMOVE_CHECKPOINT[0],
        	CheckpointFunctions.FS_REMOVE_CHECKPOINT[1],
        	CheckpointFunctions.FS_RESTORE_CHECKPOINT[0],
        	CheckpointFunctions.FS_RESTORE_CHECKPOINT[1]
    );

    /**
     * Any configuration parameters are passed unchanged to the base module along with the function
     * definitions.
     */
    public CheckpointModule(final Map<String, List<?>> parameters) {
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
        return "A module for managing checkpoints";
    }

    @Override
    public String getReleaseVersion() {
        return RELEASED_IN_VERSION;
    }

    /**
     * Builds a single signature whose QName uses the module namespace and no prefix.
     */
    static FunctionSignature functionSignature(final String name, final String description, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType... paramTypes) {
        return FunctionDSL.functionSignature(
                new QName(name, NAMESPACE_URI),
                description,
                returnType,
                paramTypes
        );
    }

    /**
     * Produces one signature per row of variableParamTypes, all sharing the name, description and
     * return type, so the result's indexes follow the row order given to arities().
     */
    static FunctionSignature[] functionSignatures(final String name, final String description, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType[][] variableParamTypes) {
        return FunctionDSL.functionSignatures(
                new QName(name, NAMESPACE_URI),
                description,
                returnType,
                variableParamTypes
        );
    }

    /**
     * RenvaNix XQuery Module specific Error Codes
     */
    static class CheckpointModuleErrorCode extends ErrorCodes.ErrorCode {
        /**
         * The QName carries both the namespace and the prefix, so these errors appear as
         * checkpoint:create-checkpoint-error and so on; the constructor is private, so codes are
         * only made in this class.
         */
        private CheckpointModuleErrorCode(final String code, final String description) {
            super(new QName(code, NAMESPACE_URI, PREFIX), description);
        }
    }

    /**
     * Raised by createCheckpoint when the manager throws a CheckpointException.
     */
    static final ErrorCodes.ErrorCode CREATE_CHECKPOINT_ERROR = new CheckpointModuleErrorCode("create-checkpoint-error",
            "An error occurred whilst creating a database checkpoint");

    /**
     * Raised by listCheckpoints both for a CheckpointException and for a JAXB marshalling failure.
     */
    static final ErrorCodes.ErrorCode LIST_CHECKPOINTS_ERROR = new CheckpointModuleErrorCode("list-checkpoints-error",
            "An error occurred whilst listing the database checkpoints");

    /**
     * Raised by removeCheckpoint when the manager cannot remove the given checkpoint.
     */
    static final ErrorCodes.ErrorCode REMOVE_CHECKPOINT_ERROR = new CheckpointModuleErrorCode("remove-checkpoint-error",
            "An error occurred whilst removing a database checkpoint");

    static final ErrorCodes.ErrorCode RESTORE_CHECKPOINT_ERROR = new CheckpointModuleErrorCode("restore-checkpoint-error",
            "An error occurred whilst restoring to a database checkpoint");
}

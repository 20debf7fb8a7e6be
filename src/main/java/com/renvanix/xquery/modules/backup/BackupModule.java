/*
 * Registers the backup XQuery module by binding the create signatures from BackupFunctions under
 * this module's namespace and default prefix. It also supplies helpers that build signatures and
 * error codes in that namespace. BackupFunctions relies on functionSignatures to name its function
 * and on BACKUP_ERROR to report backup failures.
 */
package com.renvanix.xquery.modules.backup;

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

public class BackupModule extends AbstractInternalModule {

    public static final String NAMESPACE_URI = "http://renvanix.com/ns/xquery/backup";

    public static final String PREFIX = "backup";
    public static final String INCLUSION_DATE = "2019-01-07";
    public static final String RELEASED_IN_VERSION = "RenvaNix-1.0";

    /**
     * Pairs each signature in FS_CHECKPOINT_BACKUP with the BackupFunctions class that implements
     * it.
     */
    public final static FunctionDef functions[] = FunctionDSL.functionDefs(
            BackupFunctions.class,
            BackupFunctions.FS_CHECKPOINT_BACKUP
    );

    /**
     * The module parameters are handed unchanged to the base module.
     */
    public BackupModule(final Map<String, List<?>> parameters) {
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
        return "A module for managing backups";
    }

    @Override
    public String getReleaseVersion() {
        return RELEASED_IN_VERSION;
    }

    /**
     * Wraps the local name in a QName in NAMESPACE_URI, so callers pass only the local part, for
     * example create.
     */
    static FunctionSignature functionSignature(final String localName, final String description, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType... paramTypes) {
        return FunctionDSL.functionSignature(new QName(localName, BackupModule.NAMESPACE_URI), description, returnType, paramTypes);
    }

    /**
     * Builds one signature for each parameter list, and all of them share one QName, description
     * and return type.
     */
    static FunctionSignature[] functionSignatures(final String localName, final String description, final FunctionReturnSequenceType returnType, final FunctionParameterSequenceType[][] variableParamTypes) {
        return FunctionDSL.functionSignatures(new QName(localName, BackupModule.NAMESPACE_URI), description, returnType, variableParamTypes);
    }

    /**
     * Error codes are qualified with both the namespace and the backup prefix.
     */
    static class BackupModuleErrorCode extends ErrorCodes.ErrorCode {
        private BackupModuleErrorCode(final String code, final String description) {
            super(new QName(code, BackupModule.NAMESPACE_URI, BackupModule.PREFIX), description);
        }
    }

    /**
     * Raised by createBackup when the backup manager throws a BackupException.
     */
    static final ErrorCodes.ErrorCode BACKUP_ERROR = new BackupModuleErrorCode("backup-error", "An error occurred whilst backing up the database");
}

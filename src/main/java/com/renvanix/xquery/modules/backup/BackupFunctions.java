/*
 * Exposes an XQuery function named create that asks the broker pool's backup manager to build a
 * backup from a named checkpoint and returns the new backup's id as a string. The signature array
 * declares three arities, with 2, 3 and 4 arguments. eval first checks that the effective user
 * holds the DBA role and then dispatches on the function's local name. createBackup maps the
 * positional arguments onto the manager's parameters and turns a BackupException into an
 * XPathException carrying the module's backup error code.
 */
package com.renvanix.xquery.modules.backup;

import com.renvanix.storage.backup.BackupException;
import com.renvanix.storage.backup.BackupManager;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.exist.security.Subject;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;
import org.exist.xquery.BasicFunction;
import org.exist.xquery.ErrorCodes;
import org.exist.xquery.FunctionSignature;
import org.exist.xquery.XPathException;
import org.exist.xquery.XQueryContext;
import org.exist.xquery.value.FunctionParameterSequenceType;
import org.exist.xquery.value.Sequence;
import org.exist.xquery.value.StringValue;
import org.exist.xquery.value.Type;

import static org.exist.xquery.FunctionDSL.*;

public class BackupFunctions extends BasicFunction {

    private static final String FS_CREATE_BACKUP_NAME = "create";

    /**
     * Shared by all three arities, so the checkpoint id and backup directory keep the same name,
     * type and description wherever they appear.
     */
    private static final FunctionParameterSequenceType CHECKPOINT_ID_PARAM = param("checkpoint-id", Type.STRING, "The id of a checkpoint from which to create the backup");
    private static final FunctionParameterSequenceType BACKUP_DIR_PARAM = param("backup-dir", Type.STRING, "The filesystem directory in which database backups should reside. Multiple backups can reside in the same folder.");

    /**
     * Each arity becomes one signature under the same name; createBackup reads arguments by index,
     * so the optional checkpoint-dir must stay first in the 3- and 4-argument forms.
     */
    static final FunctionSignature FS_CHECKPOINT_BACKUP[] = BackupModule.functionSignatures(
            FS_CREATE_BACKUP_NAME,
            "Create a backup of the database from a checkpoint. " +
                    "If a checkpoint directory is not specified, then the data/checkpoint directory is used.",
            returns(Type.STRING, "The id of the backup"),
            arities(
                    arity(CHECKPOINT_ID_PARAM, BACKUP_DIR_PARAM),
                    arity(
                            optParam("checkpoint-dir", Type.STRING, "The filesystem directory in which the database checkpoints can be found."),
                            CHECKPOINT_ID_PARAM, BACKUP_DIR_PARAM
                    ),
                    arity(
                            optParam("checkpoint-dir", Type.STRING, "The filesystem directory in which the database checkpoints can be found."),
                            CHECKPOINT_ID_PARAM, BACKUP_DIR_PARAM,
                            param("full", Type.BOOLEAN, "true() to perform a full backup, false() for an incremental backup. The default is to create an incremental backup.")
                    )
            )
    );

    public BackupFunctions(final XQueryContext context, final FunctionSignature signature) {
        super(context, signature);
    }
    
    @Override
    public Sequence eval(final DBBroker broker, final Txn transaction, final Sequence[] args, final Sequence contextSequence) throws XPathException {
        // The role check runs before dispatch, so a caller without the DBA role gets EXXQDY0005
        // even when the name matches no case.
        final Subject user = context.getEffectiveUser();
        if (!user.hasDbaRole()) {
            throw new XPathException(this, ErrorCodes.EXXQDY0005, "Permission denied, calling user '" + context.getSubject().getName() + "' must be a DBA to invoke this function.");
        }

        // Dispatch uses the local name only; all arities of create share it, and createBackup
        // tells them apart by argument count.
        switch(getName().getLocalPart()) {
            case FS_CREATE_BACKUP_NAME:
                return createBackup(args, user);
        }

        // Reached only when the local name matches no case in the switch above.
        throw new XPathException(this, "No function: " + getName() + "#" + getSignature().getArgumentCount());
    }

    private StringValue createBackup(final Sequence[] args, final Subject user) throws XPathException {
        try {
            final BackupManager backupManager = context.getBroker().getBrokerPool().getBackupManager();

            final Path checkpointDir;
            final String checkpointId;
            final Path backupDir;
            boolean full = false;

            // Two arguments means no checkpoint-dir: index 0 is the id, index 1 is the backup
            // directory, and a null checkpoint path is passed on.
            if (args.length == 2) {
                checkpointDir = null;
                checkpointId = args[0].getStringValue();
                backupDir = Paths.get(args[1].getStringValue());
            } else {
                // The optional checkpoint-dir may be the empty sequence, which is passed on as a
                // null path rather than a path built from an empty string.
                if (args[0].isEmpty()) {
                    checkpointDir = null;
                } else {
                    checkpointDir = Paths.get(args[0].getStringValue());
                }
                checkpointId = args[1].getStringValue();
                backupDir = Paths.get(args[2].getStringValue());
                if (args.length == 4) {
                    // Only the 4-argument form sets full, reading the first item of the boolean
                    // argument; with 3 arguments full stays false, so the backup is incremental.
                    full = (Boolean) args[3].itemAt(0).toJavaObject(boolean.class);
                }
            }

            // the last argument selects an incremental backup
            final String backupId = backupManager.createBackup(checkpointDir, checkpointId, backupDir, !full);
            return new StringValue(backupId);
        } catch(final BackupException e) {
            // The BackupException is kept as the cause, so its details travel with the XQuery
            // error.
            throw new XPathException(this, BackupModule.BACKUP_ERROR, e);
        }
    }
}

/*
 * Turns one checkpoint made by CheckpointManager into a numbered backup, using RocksDB's
 * BackupEngine. createBackup first resolves the checkpoint's folder through the CheckpointManager,
 * then opens that folder as a read-only database and has the engine copy it into the backup
 * folder.
 */
package com.renvanix.storage.backup;

import com.renvanix.storage.checkpoint.CheckpointException;
import com.renvanix.storage.checkpoint.CheckpointManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import org.rocksdb.BackupEngine;
import org.rocksdb.BackupEngineOptions;
import org.rocksdb.BackupInfo;
import org.rocksdb.Env;
import org.rocksdb.Options;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

/**
 * Backs up checkpoints with RocksDB's BackupEngine. Many backups can share one backup folder; the
 * engine numbers them 1, 2, ... there.
 */
public class BackupManager {

    /**
     * Resolves checkpoint ids to folders; only folders holding a descriptor count.
     */
    private final CheckpointManager checkpointManager;

    public BackupManager(final CheckpointManager checkpointManager) {
        this.checkpointManager = checkpointManager;
    }

    /**
     * Backs up a checkpoint that the CheckpointManager made into the backup folder, and returns the
     * new backup's id. An incremental backup shares table files with the folder's other backups;
     * a full one gets its own copy of every file. A null checkpoints folder means the default one.
     */
    public String createBackup(@Nullable final Path checkpointsDir, final String checkpointId, final Path backupDir, final boolean incremental) throws BackupException {
        final Path checkpointDir;
        try {
            // An unknown id fails here, before any backup folder is made. Only the message of the
            // CheckpointException is kept.
            checkpointDir = checkpointManager.getCheckpointDir(checkpointsDir, checkpointId);
        } catch (final CheckpointException e) {
            throw new BackupException(e.getMessage());
        }
        try {
            // Makes the backup folder and any missing parents, so a new folder can be named.
            Files.createDirectories(backupDir);
            // The checkpoint is opened read-only, so backing it up does not change it. With shared
            // table files, each table file is stored once in a common folder and later backups
            // refer to it; without them, the backup gets its own copy under its private folder.
            // Resources close in reverse order, engine first.
            try (final Options options = new Options();
                 final RocksDB checkpoint = RocksDB.openReadOnly(options, checkpointDir.toString());
                 final BackupEngineOptions backupOptions = new BackupEngineOptions(backupDir.toString()).setShareTableFiles(incremental);
                 final BackupEngine backupEngine = BackupEngine.open(Env.getDefault(), backupOptions)) {
                backupEngine.createNewBackup(checkpoint);
                // The new backup has the highest id in the folder. For example, a folder that held
                // backups 1 and 2 gives 3. getAsInt cannot fail here, because the backup just made
                // is listed.
                return String.valueOf(backupEngine.getBackupInfo().stream().mapToInt(BackupInfo::backupId).max().getAsInt());
            }
        } catch (final IOException | RocksDBException e) {
            throw new BackupException(e);
        }
    }
}

/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.storage;

import com.renvanix.storage.backup.BackupManager;
import com.renvanix.storage.checkpoint.CheckpointManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.exist.storage.rocks.metadata.MetadataStore;
import org.rocksdb.Options;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

/**
 * The open database: one RocksDB in the folder db of the data directory, its one broker, and the
 * managers of its checkpoints, backups and metadata. Checkpoints go to the folder checkpoint of the
 * data directory unless a call names another.
 */
public class BrokerPool implements AutoCloseable {

    private final Options options = new Options().setCreateIfMissing(true);
    private final RocksDB db;
    private final DBBroker broker;
    private final CheckpointManager checkpointManager;
    private final BackupManager backupManager;
    private final MetadataStore metadataStore;

    public BrokerPool(final Path dataDir) throws IOException {
        final Path dbDir = dataDir.resolve("db");
        Files.createDirectories(dbDir);
        try {
            db = RocksDB.open(options, dbDir.toString());
        } catch (final RocksDBException e) {
            options.close();
            throw new IOException(e);
        }
        broker = new DBBroker(this, db);
        checkpointManager = new CheckpointManager(db, dataDir.resolve("checkpoint"));
        backupManager = new BackupManager(checkpointManager);
        metadataStore = new MetadataStore(db);
    }

    public DBBroker getBroker() {
        // This is always the same broker, and the pool closes it along with itself, so callers
        // never release it; in eXist a broker taken from the pool must be closed to return it.
        return broker;
    }

    public CheckpointManager getCheckpointManager() {
        return checkpointManager;
    }

    public BackupManager getBackupManager() {
        return backupManager;
    }

    public MetadataStore getRocksMetadataStore() {
        return metadataStore;
    }

    @Override
    public void close() {
        db.close();
        options.close();
    }
}

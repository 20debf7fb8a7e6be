/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.storage;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.util.UUID;

import javax.annotation.Nullable;

import org.exist.collections.Collection;
import org.exist.dom.persistent.DocumentImpl;
import org.exist.dom.persistent.LockedDocument;
import org.exist.storage.lock.Lock;
import org.exist.storage.txn.Txn;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

/**
 * Reads and makes the database's resources. Each is kept in the pool's RocksDB under
 * "document:UUID" or "collection:UUID", with its URI as the value.
 */
public class DBBroker {

    private static final String DOCUMENT = "document:";
    private static final String COLLECTION = "collection:";

    private final BrokerPool pool;
    private final RocksDB db;

    DBBroker(final BrokerPool pool, final RocksDB db) {
        this.pool = pool;
        this.db = db;
    }

    public BrokerPool getBrokerPool() {
        return pool;
    }

    /**
     * The document with that UUID, or null if there is none.
     */
    @Nullable
    public LockedDocument getXMLResource(final Txn transaction, final UUID uuid, final Lock.LockMode lockMode) throws IOException {
        // The transaction and lock mode are ignored and nothing is locked, whereas eXist takes the
        // requested lock and holds it until the LockedDocument is closed.
        final String uri = read(DOCUMENT, uuid);
        return uri == null ? null : new LockedDocument(new DocumentImpl(uuid, uri));
    }

    /**
     * The collection with that UUID, or null if there is none.
     */
    @Nullable
    public Collection openCollection(final Txn transaction, final UUID uuid, final Lock.LockMode lockMode) throws IOException {
        // The transaction and lock mode are ignored here, so the collection comes back unlocked,
        // unlike in eXist.
        final String uri = read(COLLECTION, uuid);
        return uri == null ? null : new Collection(uuid, uri);
    }

    /**
     * Makes an empty document at the URI, under a new random UUID.
     */
    public DocumentImpl storeDocument(final String uri) throws IOException {
        return new DocumentImpl(write(DOCUMENT, uri), uri);
    }

    /**
     * Makes a collection at the URI, under a new random UUID.
     */
    public Collection createCollection(final String uri) throws IOException {
        return new Collection(write(COLLECTION, uri), uri);
    }

    @Nullable
    private String read(final String kind, final UUID uuid) throws IOException {
        try {
            final byte[] uri = db.get((kind + uuid).getBytes(UTF_8));
            return uri == null ? null : new String(uri, UTF_8);
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
    }

    private UUID write(final String kind, final String uri) throws IOException {
        final UUID uuid = UUID.randomUUID();
        try {
            db.put((kind + uuid).getBytes(UTF_8), uri.getBytes(UTF_8));
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
        return uuid;
    }
}

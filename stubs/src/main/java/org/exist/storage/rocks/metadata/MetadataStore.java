/* Stand-in of the RenvaNix database core: holds only what the modules call, and keeps the pairs for real. */
package org.exist.storage.rocks.metadata;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.evolvedbinary.j8fu.tuple.Tuple2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.exist.collections.Collection;
import org.exist.dom.persistent.DocumentImpl;
import org.exist.dom.persistent.LockedDocument;
import org.exist.storage.DBBroker;
import org.exist.storage.lock.Lock;
import org.exist.storage.rocks.metadata.iterator.CloseableIterator;
import org.exist.storage.txn.Txn;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;

/**
 * Key/value metadata of documents and collections, kept in the pool's RocksDB under
 * "metadata:UUID:key". A RocksDB failure throws IOException.
 */
public class MetadataStore {

    private static final String PREFIX = "metadata:";
    private static final int UUID_LENGTH = 36;

    private final RocksDB db;

    public MetadataStore(final RocksDB db) {
        this.db = db;
    }

    /**
     * The value of the document's key, or null.
     */
    @Nullable
    public String get(final DBBroker broker, final Txn transaction, final DocumentImpl document, final String key) throws IOException {
        return get(document.getUUID(), key);
    }

    /**
     * The value of the collection's key, or null.
     */
    @Nullable
    public String get(final DBBroker broker, final Txn transaction, final Collection collection, final String key) throws IOException {
        return get(collection.getUUID(), key);
    }

    /**
     * All (key, value) pairs of the document, by key.
     */
    public CloseableIterator<Tuple2<String, String>> get(final DBBroker broker, final Txn transaction, final DocumentImpl document) throws IOException {
        return iterator(scan(prefix(document.getUUID())));
    }

    /**
     * All (key, value) pairs of the collection, by key.
     */
    public CloseableIterator<Tuple2<String, String>> get(final DBBroker broker, final Txn transaction, final Collection collection) throws IOException {
        return iterator(scan(prefix(collection.getUUID())));
    }

    /**
     * Sets or replaces the value of the document's key.
     */
    public void put(final DBBroker broker, final Txn transaction, final DocumentImpl document, final String key, final String value) throws IOException {
        put(document.getUUID(), key, value);
    }

    /**
     * Sets or replaces the value of the collection's key.
     */
    public void put(final DBBroker broker, final Txn transaction, final Collection collection, final String key, final String value) throws IOException {
        put(collection.getUUID(), key, value);
    }

    public void remove(final DBBroker broker, final Txn transaction, final DocumentImpl document, final String key) throws IOException {
        remove(document.getUUID(), key);
    }

    public void remove(final DBBroker broker, final Txn transaction, final Collection collection, final String key) throws IOException {
        remove(collection.getUUID(), key);
    }

    /**
     * Removes every pair of the document.
     */
    public void remove(final DBBroker broker, final Txn transaction, final DocumentImpl document) throws IOException {
        removeAll(document.getUUID());
    }

    /**
     * Removes every pair of the collection.
     */
    public void remove(final DBBroker broker, final Txn transaction, final Collection collection) throws IOException {
        removeAll(collection.getUUID());
    }

    /**
     * The documents that have the key.
     */
    public CloseableIterator<DocumentImpl> getDocuments(final DBBroker broker, final Txn transaction, final String key) throws IOException {
        return documents(broker, transaction, key, null);
    }

    /**
     * The documents whose key has that value.
     */
    public CloseableIterator<DocumentImpl> getDocuments(final DBBroker broker, final Txn transaction, final String key, final String value) throws IOException {
        return documents(broker, transaction, key, value);
    }

    /**
     * The collections that have the key.
     */
    public CloseableIterator<Collection> getCollections(final DBBroker broker, final Txn transaction, final String key) throws IOException {
        return collections(broker, transaction, key, null);
    }

    /**
     * The collections whose key has that value.
     */
    public CloseableIterator<Collection> getCollections(final DBBroker broker, final Txn transaction, final String key, final String value) throws IOException {
        return collections(broker, transaction, key, value);
    }

    private CloseableIterator<DocumentImpl> documents(final DBBroker broker, final Txn transaction, final String key, @Nullable final String value) throws IOException {
        final List<DocumentImpl> documents = new ArrayList<>();
        for (final UUID uuid : find(key, value)) {
            try (final LockedDocument lockedDoc = broker.getXMLResource(transaction, uuid, Lock.LockMode.READ_LOCK)) {
                if (lockedDoc != null) {
                    documents.add(lockedDoc.getDocument());
                }
            }
        }
        return iterator(documents);
    }

    private CloseableIterator<Collection> collections(final DBBroker broker, final Txn transaction, final String key, @Nullable final String value) throws IOException {
        final List<Collection> collections = new ArrayList<>();
        for (final UUID uuid : find(key, value)) {
            final Collection collection = broker.openCollection(transaction, uuid, Lock.LockMode.READ_LOCK);
            if (collection != null) {
                collections.add(collection);
            }
        }
        return iterator(collections);
    }

    /**
     * The UUIDs of the resources that have the key, with that value unless it is null.
     */
    private List<UUID> find(final String key, @Nullable final String value) throws IOException {
        final List<UUID> uuids = new ArrayList<>();
        for (final Tuple2<String, String> entry : scan(PREFIX)) {
            final String entryKey = entry._1.substring(UUID_LENGTH + 1);
            if (entryKey.equals(key) && (value == null || value.equals(entry._2))) {
                uuids.add(UUID.fromString(entry._1.substring(0, UUID_LENGTH)));
            }
        }
        return uuids;
    }

    private static String prefix(final UUID uuid) {
        return PREFIX + uuid + ':';
    }

    @Nullable
    private String get(final UUID uuid, final String key) throws IOException {
        try {
            final byte[] value = db.get((prefix(uuid) + key).getBytes(UTF_8));
            return value == null ? null : new String(value, UTF_8);
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
    }

    private void put(final UUID uuid, final String key, final String value) throws IOException {
        try {
            db.put((prefix(uuid) + key).getBytes(UTF_8), value.getBytes(UTF_8));
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
    }

    private void remove(final UUID uuid, final String key) throws IOException {
        try {
            db.delete((prefix(uuid) + key).getBytes(UTF_8));
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
    }

    /**
     * Deletes the range from "metadata:UUID:" up to "metadata:UUID;", the next key after them all.
     */
    private void removeAll(final UUID uuid) throws IOException {
        try {
            db.deleteRange(prefix(uuid).getBytes(UTF_8), (PREFIX + uuid + ';').getBytes(UTF_8));
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
    }

    /**
     * The entries whose keys start with the prefix, in key order, as (rest of the key, value).
     */
    private List<Tuple2<String, String>> scan(final String prefix) throws IOException {
        final List<Tuple2<String, String>> entries = new ArrayList<>();
        try (final RocksIterator it = db.newIterator()) {
            for (it.seek(prefix.getBytes(UTF_8)); it.isValid(); it.next()) {
                final String key = new String(it.key(), UTF_8);
                if (!key.startsWith(prefix)) {
                    break;
                }
                entries.add(new Tuple2<>(key.substring(prefix.length()), new String(it.value(), UTF_8)));
            }
            it.status();
        } catch (final RocksDBException e) {
            throw new IOException(e);
        }
        return entries;
    }

    /**
     * The items were read whole, so closing holds nothing to release.
     */
    private static <T> CloseableIterator<T> iterator(final List<T> items) {
        final Iterator<T> it = items.iterator();
        return new CloseableIterator<>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return it.next();
            }

            @Override
            public void close() {
            }
        };
    }
}

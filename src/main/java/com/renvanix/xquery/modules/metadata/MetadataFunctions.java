/*
 * Implements the metadata module's XQuery functions in one BasicFunction, whose eval picks a
 * branch from the local name of the function that was called. put, get and remove first try the
 * UUID as a document and, if none matches, as a collection. They take a write or read lock that
 * try-with-resources releases when the call ends, then read or change key/value pairs in the
 * metadata store fetched from the broker pool at construction. documents and collection-uris query
 * the store the other way, for resources that carry a key and optionally a given value. I/O and
 * permission failures become the module's access-error code, and malformed UUID strings become
 * invalid-uuid.
 */
package com.renvanix.xquery.modules.metadata;

import com.evolvedbinary.j8fu.tuple.Tuple2;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nullable;

import org.exist.collections.Collection;
import org.exist.dom.persistent.DocumentImpl;
import org.exist.dom.persistent.LockedDocument;
import org.exist.dom.persistent.NodeProxy;
import org.exist.security.PermissionDeniedException;
import org.exist.storage.DBBroker;
import org.exist.storage.lock.Lock;
import org.exist.storage.rocks.metadata.MetadataStore;
import org.exist.storage.rocks.metadata.iterator.CloseableIterator;
import org.exist.storage.txn.Txn;
import org.exist.xquery.BasicFunction;
import org.exist.xquery.FunctionSignature;
import org.exist.xquery.XPathException;
import org.exist.xquery.XQueryContext;
import org.exist.xquery.functions.map.MapType;
import org.exist.xquery.value.FunctionParameterSequenceType;
import org.exist.xquery.value.Sequence;
import org.exist.xquery.value.StringValue;
import org.exist.xquery.value.Type;
import org.exist.xquery.value.ValueSequence;

import static com.renvanix.xquery.modules.metadata.MetadataModule.functionSignature;
import static com.renvanix.xquery.modules.metadata.MetadataModule.functionSignatures;
import static org.exist.xquery.FunctionDSL.*;

/**
 * One class serves every signature of the module, and a separate instance is built for each
 * signature that is bound.
 */
public class MetadataFunctions extends BasicFunction {

    /**
     * Parameter types are shared by several signatures; FS_PARAM_KEYS is declared with manyParam,
     * so it accepts a sequence of keys.
     */
    private final static FunctionParameterSequenceType FS_PARAM_UUID = param("uuid", Type.STRING, "The UUID of the Collection or Document");
    private final static FunctionParameterSequenceType FS_PARAM_KEY = param("key", Type.STRING, "The Key of the metadata value");
    private final static FunctionParameterSequenceType FS_PARAM_KEYS = manyParam("keys", Type.STRING, "The Keys of the metadata values");
    private final static FunctionParameterSequenceType FS_PARAM_VALUE = param("value", Type.STRING, "The Value of the metadata value");

    /**
     * Each name constant becomes the local part of its signature's QName and is also a case label
     * in eval, so this one string routes calls to the matching branch.
     */
    private final static String FS_PUT_NAME = "put";
    final static FunctionSignature FS_PUT = functionSignature(
            FS_PUT_NAME,
            "Associate a metadata key/value with a Document or Collection",
            returnsOpt(Type.STRING, "The previous value associated with the key, or the empty sequence."),
            FS_PARAM_UUID,
            FS_PARAM_KEY,
            FS_PARAM_VALUE
    );

    private final static String FS_GET_NAME = "get";
    /**
     * FS_GET[0] takes only the UUID and returns every pair, and FS_GET[1] also takes keys to
     * filter by; eval tells them apart by args.length.
     */
    final static FunctionSignature[] FS_GET = functionSignatures(
            FS_GET_NAME,
            "Get one or more metadata key/value(s) associated with a Document or Collection",
            returnsOpt(Type.MAP, "The metadata key/value pairs"),
            arities(
                    arity(
                            FS_PARAM_UUID
                    ),
                    arity(
                            FS_PARAM_UUID,
                            FS_PARAM_KEYS
                    )

            )
    );

    private final static String FS_REMOVE_NAME = "remove";
    /**
     * The one-argument arity clears all metadata of the resource, while the two-argument arity
     * removes only the listed keys.
     */
    final static FunctionSignature[] FS_REMOVE = functionSignatures(
            FS_REMOVE_NAME,
            "Remove one or more metadata key/value associations from a Document or Collection",
            returnsOpt(Type.MAP, "The previous key/value pairs that were removed, or the empty sequence."),
            arities(
                    arity(
                            FS_PARAM_UUID
                    ),
                    arity(
                            FS_PARAM_UUID,
                            FS_PARAM_KEYS
                    )
            )
    );

    private final static String FS_DOCUMENTS_NAME = "documents";
    /**
     * The one-argument arity matches on the key alone, and the two-argument arity requires both
     * key and value to match.
     */
    final static FunctionSignature[] FS_DOCUMENTS = functionSignatures(
            FS_DOCUMENTS_NAME,
            "Get the Documents that have the matching key and or value metadata",
            returnsOptMany(Type.DOCUMENT, "The matching Documents."),
            arities(
                    arity(
                            FS_PARAM_KEY
                    ),
                    arity(
                            FS_PARAM_KEY,
                            FS_PARAM_VALUE
                    )
            )
    );

    private final static String FS_COLLECTION_URIS_NAME = "collection-uris";
    /**
     * Collections are returned as their URI strings, not as nodes.
     */
    final static FunctionSignature[] FS_COLLECTION_URIS = functionSignatures(
            FS_COLLECTION_URIS_NAME,
            "Get the Collections that have the matching key and or value metadata",
            returnsOptMany(Type.STRING, "The matching Collections."),
            arities(
                    arity(
                            FS_PARAM_KEY
                    ),
                    arity(
                            FS_PARAM_KEY,
                            FS_PARAM_VALUE
                    )
            )
    );


    /**
     * Taken once per instance from the broker pool of the context's broker and used by every
     * branch.
     */
    private final MetadataStore metadataStore;

    public MetadataFunctions(final XQueryContext ctx, final FunctionSignature fnSignature) {
        super(ctx, fnSignature);
        metadataStore = ctx.getBroker().getBrokerPool().getRocksMetadataStore();
    }

    @Override
    public Sequence eval(final DBBroker broker, final Txn transaction, final Sequence[] args,
                         final Sequence contextSequence) throws XPathException {
        try {
            // A single switch covers all nine registered signatures, since each arity shares its
            // name with the others.
            switch (getName().getLocalPart()) {
                case FS_PUT_NAME:
                    // The UUID is parsed before any lock is taken, so a malformed string fails
                    // with invalid-uuid without touching the store.
                    final String previous = put(asUuid(args[0].getStringValue()), args[1].getStringValue(), args[2].getStringValue());
                    // A null result comes either from a key with no earlier value or from a UUID
                    // that matches no resource, and both give the empty sequence.
                    if (previous == null) {
                        return Sequence.EMPTY_SEQUENCE;
                    } else {
                        return new StringValue(previous);
                    }

                case FS_GET_NAME:
                    // With the one-argument arity the keys are null, which means all keys. An
                    // empty sequence passed as keys gives a zero-length array, which matches
                    // nothing, so the result is an empty map.
                    final String getKeys[] = toStringArray(args.length == 2 ? args[1] : null);
                    final MapType pairs = get(asUuid(args[0].getStringValue()), getKeys);
                    // The result is null only when the UUID matches neither a document nor a
                    // collection; an existing resource with no metadata gives an empty map.
                    if (pairs == null) {
                        return Sequence.EMPTY_SEQUENCE;
                    } else {
                        return pairs;
                    }

                case FS_REMOVE_NAME:
                    final String removeKeys[] = toStringArray(args.length == 2 ? args[1] : null);
                    final MapType previousPairs = remove(asUuid(args[0].getStringValue()), removeKeys);
                    if (previousPairs == null) {
                        return Sequence.EMPTY_SEQUENCE;
                    } else {
                        return previousPairs;
                    }

                case FS_DOCUMENTS_NAME:
                    final String docMetadataKey = args[0].getStringValue();
                    // A null value selects the key-only store query.
                    final String docMetadataValue = args.length == 2 ? args[1].getStringValue() : null;
                    final Sequence docs = documents(docMetadataKey, docMetadataValue);
                    if (docs == null) {
                        return Sequence.EMPTY_SEQUENCE;
                    } else {
                        return docs;
                    }

                case FS_COLLECTION_URIS_NAME:
                    final String collectionMetadataKey = args[0].getStringValue();
                    final String collectionMetadataValue = args.length == 2 ? args[1].getStringValue() : null;
                    final Sequence uris = collections(collectionMetadataKey, collectionMetadataValue);
                    if (uris == null) {
                        return Sequence.EMPTY_SEQUENCE;
                    } else {
                        return uris;
                    }

                // Reached only if a signature is registered under a name that has no case here.
                default:
                    throw new XPathException(this, "No function: " + getName() + "#" + getSignature().getArgumentCount());
            }
        } catch (final IOException | PermissionDeniedException e) {
            throw new XPathException(this, MetadataModule.ACCESS_ERROR, e);
        }
    }

    @Nullable
    private String put(final UUID uuid, final String key, final String value) throws IOException, PermissionDeniedException {
        // A write lock is used because the previous value is read and the new one written while
        // this same lock is held.
        try (final LockedDocument lockedDoc = context.getBroker().getXMLResource(context.getCurrentTransaction(), uuid, Lock.LockMode.WRITE_LOCK)) {
            // A null LockedDocument means no document has this UUID, so control falls through to
            // the collection lookup.
            if (lockedDoc != null) {
                final DocumentImpl doc = lockedDoc.getDocument();
                final String previous = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), doc, key);
                metadataStore.put(context.getBroker(), context.getCurrentTransaction(), doc, key, value);
                return previous;
            }

            // try-with-resources does not call close on a null resource, so a null document or
            // collection needs no special handling here.
            try (final Collection collection = context.getBroker().openCollection(context.getCurrentTransaction(), uuid, Lock.LockMode.WRITE_LOCK)) {
                if (collection != null) {
                    final String previous = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), collection, key);
                    metadataStore.put(context.getBroker(), context.getCurrentTransaction(), collection, key, value);
                    return previous;
                }
            }
        }

        // Reached when the UUID matches neither a document nor a collection.
        return null;
    }

    @Nullable
    private MapType get(final UUID uuid, @Nullable final String[] keys) throws IOException, PermissionDeniedException, XPathException {
        // A read lock is enough here, since get only reads.
        try (final LockedDocument lockedDoc = context.getBroker().getXMLResource(context.getCurrentTransaction(), uuid, Lock.LockMode.READ_LOCK)) {
            if (lockedDoc != null) {
                final DocumentImpl doc = lockedDoc.getDocument();
                // pairsToMap drains the iterator completely before the try closes it.
                try (final CloseableIterator<Tuple2<String, String>> it = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), doc)) {
                   return pairsToMap(keys, it);

                }
            }

            try (final Collection collection = context.getBroker().openCollection(context.getCurrentTransaction(), uuid, Lock.LockMode.READ_LOCK)) {
                if (collection != null) {
                    try (final CloseableIterator<Tuple2<String, String>> it = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), collection)) {
                        return pairsToMap(keys, it);
                    }
                }
            }
        }

        return null;
    }

    @Nullable
    private MapType remove(final UUID uuid, @Nullable final String[] keys) throws XPathException, IOException, PermissionDeniedException {
        try (final LockedDocument lockedDoc = context.getBroker().getXMLResource(context.getCurrentTransaction(), uuid, Lock.LockMode.WRITE_LOCK)) {
            if (lockedDoc != null) {
                final DocumentImpl doc = lockedDoc.getDocument();
                final MapType previous;
                // With no key filter, every pair is captured first and then all of the resource's
                // metadata is removed in one store call.
                if (keys == null) {
                    try (final CloseableIterator<Tuple2<String, String>> it = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), doc)) {
                        previous = pairsToMap(keys, it);
                    }
                    metadataStore.remove(context.getBroker(), context.getCurrentTransaction(), doc);
                } else {
                    // Keys that have no stored value are left out of the returned map, but remove
                    // is still called for them. For example, keys ("a","b") with only a=1 stored
                    // return {a: 1}.
                    previous = new MapType(context);
                    for (final String key : keys) {
                        final String value = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), doc, key);
                        if (value != null) {
                            previous.add(new StringValue(key), new StringValue(value));
                        }
                        metadataStore.remove(context.getBroker(), context.getCurrentTransaction(), doc, key);
                    }
                }
                return previous;
            }

            // This branch mirrors the document branch above, but works on the collection's
            // metadata.
            try (final Collection collection = context.getBroker().openCollection(context.getCurrentTransaction(), uuid, Lock.LockMode.WRITE_LOCK)) {
                if (collection != null) {
                    final MapType previous;
                    if (keys == null) {
                        try (final CloseableIterator<Tuple2<String, String>> it = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), collection)) {
                            previous = pairsToMap(keys, it);
                        }
                        metadataStore.remove(context.getBroker(), context.getCurrentTransaction(), collection);
                    } else {
                        previous = new MapType(context);
                        for (final String key : keys) {
                            final String value = metadataStore.get(context.getBroker(), context.getCurrentTransaction(), collection, key);
                            if (value != null) {
                                previous.add(new StringValue(key), new StringValue(value));
                            }
                            metadataStore.remove(context.getBroker(), context.getCurrentTransaction(), collection, key);
                        }
                    }
                    return previous;
                }
            }
        }

        return null;
    }

    @Nullable
    private Sequence documents(final String key, @Nullable final String value) throws XPathException, IOException, PermissionDeniedException {
        // The iterator comes from one of two store queries, chosen by whether a value was
        // supplied.
        final CloseableIterator<DocumentImpl> it;
        if (value == null) {
            it = metadataStore.getDocuments(context.getBroker(), context.getCurrentTransaction(), key);
        } else {
            it = metadataStore.getDocuments(context.getBroker(), context.getCurrentTransaction(), key, value);
        }

        final ValueSequence docs = new ValueSequence();
        // The finally block closes the store iterator even if building or adding an item throws.
        try {
            while (it.hasNext()) {
                // Each document is wrapped in a NodeProxy so that it enters the result as a
                // document node.
                docs.add(new NodeProxy(it.next()));
            }
        } finally {
            it.close();
        }
        return docs;
    }

    @Nullable
    private Sequence collections(final String key, @Nullable final String value) throws XPathException, IOException, PermissionDeniedException {
        final CloseableIterator<Collection> it;
        if (value == null) {
            it = metadataStore.getCollections(context.getBroker(), context.getCurrentTransaction(), key);
        } else {
            it = metadataStore.getCollections(context.getBroker(), context.getCurrentTransaction(), key, value);
        }

        final ValueSequence uris = new ValueSequence();
        try {
            while (it.hasNext()) {
                // Only the collection's URI is kept, converted to its string form.
                uris.add(new StringValue(it.next().getURI().toString()));
            }
        } finally {
            it.close();
        }
        return uris;
    }

    /**
     * Copies pairs from the iterator into a new map. A null keys array keeps every pair; otherwise
     * a pair is kept only if its key is in the array, found by a linear search on each pair.
     */
    private MapType pairsToMap(final String[] keys, final CloseableIterator<Tuple2<String, String>> it) throws XPathException {
        final MapType pairs = new MapType(context);
        while (it.hasNext()) {
            final Tuple2<String, String> pair = it.next();
            if (keys != null && !contains(keys, pair._1)) {
                continue;
            }
            pairs.add(new StringValue(pair._1), new StringValue(pair._2));
        }
        return pairs;
    }

    private boolean contains(final String keys[], final String key) {
        // List.contains compares with equals, so the match is exact and case-sensitive.
        return Arrays.asList(keys).contains(key);
    }

    /**
     * UUID.fromString throws IllegalArgumentException on malformed input, which is rethrown as
     * invalid-uuid with the original exception as its cause.
     */
    private UUID asUuid(final String strUuid) throws XPathException {
        try {
            return UUID.fromString(strUuid);
        } catch (final IllegalArgumentException e) {
            throw new XPathException(this, MetadataModule.INVALID_UUID, e);
        }
    }

    @Nullable
    private String[] toStringArray(@Nullable final Sequence sequence) throws XPathException {
        if (sequence == null) {
            return null;
        }

        final String[] keys = new String[sequence.getItemCount()];
        for (int i = 0; i < sequence.getItemCount(); i++) {
            keys[i] = sequence.itemAt(i).getStringValue();
        }
        return keys;
    }
    /**
     * Turns null into the empty sequence; otherwise it makes one StringValue for each array
     * element, in order.
     */
    private Sequence toSequence(@Nullable final String[] strs) {
        if (strs == null) {
            return Sequence.EMPTY_SEQUENCE;
        }

        final ValueSequence result = new ValueSequence(strs.length);
        for (final String str : strs) {
            result.add(new StringValue(str));
        }
        return result;
    }
}

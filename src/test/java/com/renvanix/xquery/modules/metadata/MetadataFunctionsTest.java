/*
 * Tests the metadata functions, which keep key/value pairs on documents and collections addressed
 * by UUID. The UUIDs come from store and mkcol through the evaluation path. The tests cover what
 * put, get and remove return, finding resources by key and value, and the handling of malformed or
 * unknown UUIDs.
 */
package com.renvanix.xquery.modules.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvanix.example.EvaluationTestBase;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class MetadataFunctionsTest extends EvaluationTestBase {

    @Test
    void putGivesTheValueItReplaced() throws Exception {
        // store gives the new document's UUID, which every metadata call then uses to address it.
        final String doc = eval("store /db/a.xml");
        // put gives the value it replaced, so the first put for a key gives the empty sequence.
        assertEquals("", eval("metadata:put(\"" + doc + "\", \"colour\", \"red\")"));
        assertEquals("red", eval("metadata:put(\"" + doc + "\", \"colour\", \"blue\")"));
        // With only a UUID, get gives every pair as a map, printed as map{"key":"value"}.
        assertEquals("map{\"colour\":\"blue\"}", eval("metadata:get(\"" + doc + "\")"));
    }

    @Test
    void getGivesAllOrTheGivenPairsOfDocumentsAndCollections() throws Exception {
        // The same checks run once for a document and once for a collection.
        for (final String uuid : new String[] { eval("store /db/a.xml"), eval("mkcol /db/reports") }) {
            eval("metadata:put(\"" + uuid + "\", \"colour\", \"red\")");
            eval("metadata:put(\"" + uuid + "\", \"shape\", \"round\")");

            assertEquals("map{\"colour\":\"red\", \"shape\":\"round\"}", eval("metadata:get(\"" + uuid + "\")"));
            // Requested keys that the resource lacks, here size, are left out rather than mapped
            // to nothing.
            assertEquals("map{\"shape\":\"round\"}", eval("metadata:get(\"" + uuid + "\", (\"shape\", \"size\"))"));
            // An empty key list gives an empty map, not all the pairs.
            assertEquals("map{}", eval("metadata:get(\"" + uuid + "\", ())"));
        }
    }

    @Test
    void removeGivesWhatItRemoved() throws Exception {
        for (final String uuid : new String[] { eval("store /db/a.xml"), eval("mkcol /db/reports") }) {
            eval("metadata:put(\"" + uuid + "\", \"colour\", \"red\")");
            eval("metadata:put(\"" + uuid + "\", \"shape\", \"round\")");
            eval("metadata:put(\"" + uuid + "\", \"size\", \"big\")");

            // Only pairs that existed come back; weight was never set, so it is absent.
            assertEquals("map{\"colour\":\"red\"}", eval("metadata:remove(\"" + uuid + "\", (\"colour\", \"weight\"))"));
            // Without keys, remove takes every remaining pair and gives them back.
            assertEquals("map{\"shape\":\"round\", \"size\":\"big\"}", eval("metadata:remove(\"" + uuid + "\")"));
            assertEquals("map{}", eval("metadata:get(\"" + uuid + "\")"));
        }
    }

    @Test
    void resourcesAreFoundByKeyAndByValue() throws Exception {
        final String red = eval("store /db/red.xml");
        final String blue = eval("store /db/blue.xml");
        final String reports = eval("mkcol /db/reports");
        eval("metadata:put(\"" + red + "\", \"colour\", \"red\")");
        eval("metadata:put(\"" + blue + "\", \"colour\", \"blue\")");
        eval("metadata:put(\"" + reports + "\", \"colour\", \"red\")");

        // documents gives one document URI per line. The collection with the same key is not
        // counted, so there are 2 lines.
        assertEquals(2, eval("metadata:documents(\"colour\")").lines().count());
        assertEquals("/db/blue.xml", eval("metadata:documents(\"colour\", \"blue\")"));
        // collection-uris finds only collections, so the two documents with colour are left out.
        assertEquals("/db/reports", eval("metadata:collection-uris(\"colour\")"));
        // No collection has colour set to blue, so the result is empty.
        assertEquals("", eval("metadata:collection-uris(\"colour\", \"blue\")"));
    }

    @Test
    void uuidsMustBeWellFormedAndNameAResource() throws Exception {
        // A malformed UUID is an error, with its own code.
        assertEquals("metadata:invalid-uuid", errorCode("admin", "metadata:get(\"not-a-uuid\")"));
        // A well-formed UUID that names no resource is not an error: get gives the empty sequence.
        assertEquals("", eval("metadata:get(\"" + UUID.randomUUID() + "\")"));
        // put on a UUID that names no resource gives the empty sequence.
        assertEquals("", eval("metadata:put(\"" + UUID.randomUUID() + "\", \"colour\", \"red\")"));
    }
}

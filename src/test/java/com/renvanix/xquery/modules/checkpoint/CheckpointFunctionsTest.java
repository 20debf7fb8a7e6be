/*
 * Tests the checkpoint functions end to end: creation into the default or a given folder, listing
 * oldest first as XML, removal from both the list and the disk, and the error codes for unknown
 * ids and for a guest user.
 */
package com.renvanix.xquery.modules.checkpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvanix.example.EvaluationTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CheckpointFunctionsTest extends EvaluationTestBase {

    @Test
    void createdCheckpointsAreListedOldestFirst() throws Exception {
        final String first = eval("checkpoint:create()");
        final String second = eval("checkpoint:create()");
        final String list = eval("checkpoint:list()");

        // The list gives each checkpoint's absolute folder as a path attribute, and the default
        // folder is dataDir/checkpoint.
        assertTrue(list.contains("path=\"" + dataDir.resolve("checkpoint").resolve(first).toAbsolutePath() + "\""), list);
        assertTrue(list.contains("<id>" + first + "</id>"), list);
        assertTrue(list.contains("<creator>admin</creator>"), list);
        // The first id appears before the second, which shows the oldest-first order.
        assertTrue(list.indexOf(first) < list.indexOf(second), list);
    }

    @Test
    void aGivenFolderHoldsItsOwnCheckpoints() throws Exception {
        final Path dir = dataDir.resolve("elsewhere");
        final String id = eval("checkpoint:create(\"" + dir + "\")");

        assertTrue(eval("checkpoint:list(\"" + dir + "\")").contains("<id>" + id + "</id>"));
        // A checkpoint made in a given folder is not seen by a listing of the default folder.
        assertFalse(eval("checkpoint:list()").contains(id));
    }

    @Test
    void removedCheckpointsLeaveTheListAndTheDisk() throws Exception {
        final Path dir = dataDir.resolve("elsewhere");
        final String id = eval("checkpoint:create()");
        final String other = eval("checkpoint:create(\"" + dir + "\")");

        // remove gives the empty sequence, which prints as the empty string.
        assertEquals("", eval("checkpoint:remove(\"" + id + "\")"));
        // The two-argument form takes the folder first, then the id.
        eval("checkpoint:remove(\"" + dir + "\", \"" + other + "\")");

        assertFalse(eval("checkpoint:list()").contains(id));
        assertFalse(Files.exists(dataDir.resolve("checkpoint").resolve(id)));
        assertFalse(Files.exists(dir.resolve(other)));
    }

    @Test
    void errorsAndRefusals() {
        assertEquals("checkpoint:remove-checkpoint-error", errorCode("admin", "checkpoint:remove(\"none\")"));
        // restore has its own error code, distinct from remove's.
        assertEquals("checkpoint:restore-checkpoint-error", errorCode("admin", "checkpoint:restore(\"none\")"));
        assertEquals("EXXQDY0005", errorCode("guest", "checkpoint:list()"));
    }
}

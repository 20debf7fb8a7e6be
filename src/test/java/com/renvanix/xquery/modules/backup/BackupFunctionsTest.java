/*
 * Tests backup:create through the evaluation path: numbering within one backup folder, the forms
 * of its arguments, and which backups hold their own table files. It also checks the error code
 * for an unknown checkpoint and the refusal of a non-DBA user.
 */
package com.renvanix.xquery.modules.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvanix.example.EvaluationTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class BackupFunctionsTest extends EvaluationTestBase {

    @Test
    void backupsOfOneCheckpointAreNumberedAndOnlyFullOnesCopyTheirTables() throws Exception {
        // Stores a document first, so the checkpoint holds data for its backups to copy.
        eval("store /db/a.xml");
        final String id = eval("checkpoint:create()");
        final Path backups = dataDir.resolve("backups");

        // Two arguments: the checkpoint id and the backup folder, with the checkpoints folder
        // defaulted.
        assertEquals("1", eval("backup:create(\"" + id + "\", \"" + backups + "\")"));
        // An empty sequence for the checkpoints folder means the default one, so this finds the
        // same checkpoint.
        assertEquals("2", eval("backup:create((), \"" + id + "\", \"" + backups + "\")"));
        // dataDir/checkpoint is the default checkpoints folder, named here explicitly, with the
        // fourth argument true(). Three backups in one folder are numbered 1, 2 and 3.
        assertEquals("3", eval("backup:create(\"" + dataDir.resolve("checkpoint") + "\", \"" + id + "\", \"" + backups + "\", true())"));

        // The first backup's table files live in the shared shared_checksum folder rather than in
        // its private folder, while backup 3 has its own copies.
        assertFalse(hasTables(backups.resolve("private/1")));
        assertTrue(hasTables(backups.resolve("shared_checksum")));
        assertTrue(hasTables(backups.resolve("private/3")));
    }

    @Test
    void anUnknownCheckpointIsABackupError() {
        // The CheckpointException for an unknown id surfaces as the backup module's backup-error.
        assertEquals("backup:backup-error", errorCode("admin", "backup:create(\"none\", \"" + dataDir.resolve("backups") + "\")"));
    }

    @Test
    void onlyADbaMayBackUp() throws Exception {
        final String id = eval("checkpoint:create()");
        // The checkpoint exists, so the refusal comes from the guest user, not from the input.
        assertEquals("EXXQDY0005", errorCode("guest", "backup:create(\"" + id + "\", \"" + dataDir.resolve("backups") + "\")"));
    }

    private static boolean hasTables(final Path dir) throws IOException {
        try (final Stream<Path> files = Files.list(dir)) {
            // Files ending in .sst are RocksDB table files.
            return files.anyMatch(file -> file.toString().endsWith(".sst"));
        }
    }
}

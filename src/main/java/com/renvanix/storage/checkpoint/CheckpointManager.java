/*
 * Makes, finds, lists and removes checkpoints, each one a folder named by its id inside a
 * checkpoints folder that the caller gives or that defaults to one fixed at construction.
 * createCheckpoint has RocksDB copy the live database and then writes a CheckpointDescriptor
 * beside it. listCheckpoints and getCheckpointDir treat a folder as a checkpoint only if that
 * descriptor file is there, and removeCheckpoint deletes only such folders. All failures reach
 * callers as CheckpointException.
 */
package com.renvanix.storage.checkpoint;

import com.evolvedbinary.j8fu.tuple.Tuple2;
import com.renvanix.storage.checkpoint.descriptor.CheckpointDescriptor;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.exist.security.Subject;
import org.rocksdb.Checkpoint;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

/**
 * Makes, lists and removes checkpoints of the database's RocksDB. Each checkpoint is a folder,
 * named by its id, in a checkpoints folder: a RocksDB checkpoint (hard links on the same
 * filesystem, copies otherwise) beside its descriptor. A null checkpoints folder means the
 * default one.
 */
public class CheckpointManager {

    /**
     * The descriptor's file in a checkpoint's folder; a folder without it is no checkpoint.
     */
    public static final String DESCRIPTOR_FILE = "checkpoint.xml";

    /**
     * The live database that every checkpoint is copied from.
     */
    private final RocksDB db;
    /**
     * Used whenever a method is given null as its checkpoints folder.
     */
    private final Path defaultCheckpointsDir;

    public CheckpointManager(final RocksDB db, final Path defaultCheckpointsDir) {
        this.db = db;
        this.defaultCheckpointsDir = defaultCheckpointsDir;
    }

    /**
     * Makes a checkpoint under a new id, and returns its folder and its id.
     */
    public Tuple2<Path, String> createCheckpoint(@Nullable final Path checkpointsDir, final Subject user) throws CheckpointException {
        // A random UUID is both the id and the folder name, so new checkpoints do not collide with
        // existing folders.
        final String id = UUID.randomUUID().toString();
        final Path checkpointDir = orDefault(checkpointsDir).resolve(id);
        try (final Checkpoint checkpoint = Checkpoint.create(db)) {
            // Only the parent is created, because RocksDB's createCheckpoint requires that the
            // target folder does not yet exist.
            Files.createDirectories(checkpointDir.getParent());
            checkpoint.createCheckpoint(checkpointDir.toString());
            // The descriptor is written last, so a folder becomes a listed checkpoint only once
            // the copy has finished.
            JAXBContext.newInstance(CheckpointDescriptor.class).createMarshaller()
                    .marshal(new CheckpointDescriptor(id, new Date(), user.getName()), checkpointDir.resolve(DESCRIPTOR_FILE).toFile());
        } catch (final IOException | RocksDBException | JAXBException e) {
            throw new CheckpointException(e);
        }
        return new Tuple2<>(checkpointDir, id);
    }

    /**
     * The checkpoints in the folder, oldest first; none if the folder doesn't exist.
     */
    public List<Tuple2<Path, CheckpointDescriptor>> listCheckpoints(@Nullable final Path checkpointsDir) throws CheckpointException {
        final Path dir = orDefault(checkpointsDir);
        final List<Tuple2<Path, CheckpointDescriptor>> checkpoints = new ArrayList<>();
        // A checkpoints folder that was never made means no checkpoints, not an error.
        if (!Files.isDirectory(dir)) {
            return checkpoints;
        }
        // Files.list goes one level deep, and entries without a descriptor, plain files included,
        // are skipped. The try closes the directory stream.
        try (final Stream<Path> folders = Files.list(dir)) {
            // One unmarshaller serves every descriptor in the folder.
            final Unmarshaller unmarshaller = JAXBContext.newInstance(CheckpointDescriptor.class).createUnmarshaller();
            for (final Path folder : (Iterable<Path>) folders::iterator) {
                final Path descriptor = folder.resolve(DESCRIPTOR_FILE);
                if (Files.isRegularFile(descriptor)) {
                    checkpoints.add(new Tuple2<>(folder, (CheckpointDescriptor) unmarshaller.unmarshal(descriptor.toFile())));
                }
            }
        } catch (final IOException | JAXBException e) {
            throw new CheckpointException(e);
        }
        // Sorting is by the descriptor's creation time, not by folder order, which Files.list does
        // not define. Two checkpoints from the same millisecond keep their listing order.
        checkpoints.sort(Comparator.comparing(checkpoint -> checkpoint._2.getCreated()));
        return checkpoints;
    }

    /**
     * Deletes the checkpoint's folder.
     */
    public void removeCheckpoint(@Nullable final Path checkpointsDir, final String id) throws CheckpointException {
        // The descriptor check runs first, so an unknown id fails before anything is deleted, and
        // a folder without a descriptor is never removed.
        final Path checkpointDir = getCheckpointDir(checkpointsDir, id);
        try (final Stream<Path> files = Files.walk(checkpointDir)) {
            // Reverse order puts every path after its children, for example id/CURRENT before id,
            // so each folder is already empty when it is deleted. If an IOException stops the
            // loop, the files deleted before it stay deleted.
            for (final Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(file);
            }
        } catch (final IOException e) {
            throw new CheckpointException(e);
        }
    }

    /**
     * The folder of the checkpoint with that id; it must hold the checkpoint's descriptor.
     */
    public Path getCheckpointDir(@Nullable final Path checkpointsDir, final String id) throws CheckpointException {
        // The id is resolved as a path below the checkpoints folder.
        final Path checkpointDir = orDefault(checkpointsDir).resolve(id);
        if (!Files.isRegularFile(checkpointDir.resolve(DESCRIPTOR_FILE))) {
            // The message names the checkpoints folder, the parent, not the missing checkpoint
            // folder.
            throw new CheckpointException("No checkpoint " + id + " in " + checkpointDir.getParent());
        }
        return checkpointDir;
    }

    private Path orDefault(@Nullable final Path checkpointsDir) {
        return checkpointsDir == null ? defaultCheckpointsDir : checkpointsDir;
    }
}

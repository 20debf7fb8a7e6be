/*
 * Provides the XQuery functions that create, list and remove database checkpoints through the
 * broker pool's CheckpointManager. One class serves every signature: eval requires the effective
 * user to hold the DBA role, then picks the operation by the local name of the called function.
 * Each operation reads an optional checkpoint directory argument, calls the manager, and wraps any
 * CheckpointException in the matching module error code. Listing turns the manager's results into
 * an in-memory document, using JAXB to write each descriptor into the same tree builder.
 */
package com.renvanix.xquery.modules.checkpoint;

import com.evolvedbinary.j8fu.tuple.Tuple2;
import com.renvanix.storage.checkpoint.CheckpointException;
import com.renvanix.storage.checkpoint.CheckpointManager;
import com.renvanix.storage.checkpoint.descriptor.CheckpointDescriptor;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.exist.dom.QName;
import org.exist.dom.memtree.DocumentBuilderReceiver;
import org.exist.dom.memtree.DocumentImpl;
import org.exist.dom.memtree.MemTreeBuilder;
import org.exist.security.Subject;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;
import org.exist.xquery.BasicFunction;
import org.exist.xquery.FunctionSignature;
import org.exist.xquery.XPathException;
import org.exist.xquery.XQueryContext;
import org.exist.xquery.value.FunctionParameterSequenceType;
import org.exist.xquery.value.Sequence;
import org.exist.xquery.value.StringValue;
import org.exist.xquery.value.Type;
import org.xml.sax.helpers.AttributesImpl;

import static com.renvanix.xquery.modules.checkpoint.CheckpointModule.functionSignatures;
import static org.exist.xquery.ErrorCodes.EXXQDY0005;
import static org.exist.xquery.FunctionDSL.arities;
import static org.exist.xquery.FunctionDSL.arity;
import static org.exist.xquery.FunctionDSL.param;
import static org.exist.xquery.FunctionDSL.returns;
import static org.exist.xquery.FunctionDSL.returnsNothing;

public class CheckpointFunctions extends BasicFunction {

    /**
     * These name constants are also the switch labels in eval, so they must stay compile-time
     * constants and equal the names given to functionSignatures.
     */
    private static final String FS_CREATE_CHECKPOINT_NAME = "create";
    /**
     * Index 0 is the no-argument form and index 1 takes a directory; CheckpointModule registers
     * both entries by these indexes.
     */
    static final FunctionSignature[] FS_CREATE_CHECKPOINT = functionSignatures(
            FS_CREATE_CHECKPOINT_NAME,
            "Creates a database checkpoint. If a checkpoint directory is not specified, then the checkpoint is created within the data/checkpoint directory. If the checkpoint is created on the same filesystem as the database, the database files will be hard-linked, otherwise the database files will be copied",
            returns(Type.STRING, "The id of the checkpoint"),
            arities(
                    arity(),
                    arity(
                            param("checkpoint-dir", Type.STRING, "The filesystem directory in which the checkpoint should be created.")
                    )
            )
    );

    private static final String FS_LIST_CHECKPOINTS_NAME = "list";
    static final FunctionSignature[] FS_LIST_CHECKPOINTS = functionSignatures(
            FS_LIST_CHECKPOINTS_NAME,
            "Lists the available database checkpoints. If a checkpoint directory is not specified, then the checkpoints are expected to be found in the data/checkpoint directory.",
            returns(Type.DOCUMENT, "The descriptors of the available database checksums"),
            arities(
                    arity(),
                    arity(
                            param("checkpoint-dir", Type.STRING, "The filesystem directory containing the checkpoints.")
                    )
            )
    );

    private static final String FS_REMOVE_CHECKPOINT_NAME = "remove";
    /**
     * Shared by both remove and restore; in their two-argument forms the id comes second, which is
     * why removeCheckpoint reads it from args[1].
     */
    private static final FunctionParameterSequenceType ID_PARAM = param("id", Type.STRING, "The id of the checkpoint.");
    static final FunctionSignature[] FS_REMOVE_CHECKPOINT = functionSignatures(
            FS_REMOVE_CHECKPOINT_NAME,
            "Remove a database checkpoint. If a checkpoint directory is not specified, then the checkpoints are expected to be found in the data/checkpoint directory.",
            returnsNothing(),
            arities(
                    arity(
                            ID_PARAM
                    ),
                    arity(
                            param("checkpoint-dir", Type.STRING, "The filesystem directory containing the checkpoints."),
                            ID_PARAM
                    )
            )
    );

    private static final String FS_RESTORE_TO_CHECKPOINT_NAME = "restore";
    static final FunctionSignature[] FS_RESTORE_CHECKPOINT = functionSignatures(
            FS_RESTORE_TO_CHECKPOINT_NAME,
            "Restored the database to the state at a specific database checkpoint. If a checkpoint directory is not specified, then the checkpoints are expected to be found in the data/checkpoint directory.",
            returnsNothing(),
            arities(
                    arity(
                            ID_PARAM
                    ),
                    arity(
                            param("checkpoint-dir", Type.STRING, "The filesystem directory containing the checkpoints."),
                            ID_PARAM
                    )
            )
    );

    public CheckpointFunctions(final XQueryContext context, final FunctionSignature signature) {
        super(context, signature);
    }

    @Override
    public Sequence eval(final DBBroker broker, final Txn transaction, final Sequence[] args, final Sequence contextSequence) throws XPathException {
        // The effective user is both the subject of the DBA check and the creator passed to
        // createCheckpoint.
        final Subject user = context.getEffectiveUser();
        if (!user.hasDbaRole()) {
            throw new XPathException(this, EXXQDY0005, "Permission denied, calling user '" + context.getSubject().getName() + "' must be a DBA to invoke this function.");
        }

        // Only the local name is compared, so each helper tells its arities apart by args.length.
        switch (getName().getLocalPart()) {
            case FS_CREATE_CHECKPOINT_NAME:
                return createCheckpoint(args, user);

            case FS_LIST_CHECKPOINTS_NAME:
                return listCheckpoints(args);

            case FS_REMOVE_CHECKPOINT_NAME:
                removeCheckpoint(args);
                // An empty sequence matches the returnsNothing() declared for remove.
                return Sequence.EMPTY_SEQUENCE;

            case FS_RESTORE_TO_CHECKPOINT_NAME:
                throw new XPathException(this, CheckpointModule.RESTORE_CHECKPOINT_ERROR, "Not yet implemented!");

            // Reached only if a signature is registered whose name has no case above.
            default:
                throw new XPathException(this, "No function: " + getName() + "#" + getSignature().getArgumentCount());
        }
    }


    private StringValue createCheckpoint(final Sequence[] args, final Subject user) throws XPathException {
        Path checkpointsDir;
        // One argument means the checkpoint-dir form; with no argument null is passed, leaving the
        // choice of directory to the manager.
        if (args.length == 1) {
            checkpointsDir = Paths.get(args[0].getStringValue());
        } else {
            checkpointsDir = null;
        }

        final CheckpointManager checkpointManager = context.getBroker().getBrokerPool().getCheckpointManager();
        try {
            // The manager returns a path and an id; only the id (_2) is handed back to the caller.
            final Tuple2<Path, String> checkpoint = checkpointManager.createCheckpoint(checkpointsDir, user);
            return new StringValue(checkpoint._2);
        } catch (final CheckpointException e) {
            // Wrapping under a module error code lets callers catch
            // checkpoint:create-checkpoint-error rather than a Java exception.
            throw new XPathException(this, CheckpointModule.CREATE_CHECKPOINT_ERROR, e);
        }
    }

    private DocumentImpl listCheckpoints(final Sequence[] args) throws XPathException {
        Path checkpointsDir;
        if (args.length == 1) {
            checkpointsDir = Paths.get(args[0].getStringValue());
        } else {
            checkpointsDir = null;
        }

        final CheckpointManager checkpointManager = this.context.getBroker().getBrokerPool().getCheckpointManager();
        try {
            // The list is fetched before the document context is pushed, so a CheckpointException
            // here leaves the context unchanged.
            final List<Tuple2<Path, CheckpointDescriptor>> checkpoints = checkpointManager.listCheckpoints(checkpointsDir);

            // The push gives this call its own document builder, and the finally block pops it on
            // every exit path, including a JAXB failure halfway through.
            this.context.pushDocumentContext();
            try {
                final MemTreeBuilder builder = this.context.getDocumentBuilder();
                builder.startDocument();
                builder.startElement(new QName("checkpoints", CheckpointModule.NAMESPACE_URI), null);

                // The receiver turns the marshaller's SAX events into builder calls, so each
                // descriptor's XML becomes a child of the checkpoint element that is currently
                // open.
                final DocumentBuilderReceiver receiver = new DocumentBuilderReceiver(builder);
                // A new JAXBContext and marshaller are built on each call, after the root element
                // has already been started.
                final JAXBContext jaxbContext = JAXBContext.newInstance(CheckpointDescriptor.class);
                final Marshaller marshaller = jaxbContext.createMarshaller();

                for (final Tuple2<Path, CheckpointDescriptor> checkpoint : checkpoints) {
                    final AttributesImpl attrs = new AttributesImpl();
                    // The absolute path is stored so the attribute stays meaningful when a
                    // relative checkpoint-dir argument was given.
                    attrs.addAttribute(null, "path", "path", "CDATA", checkpoint._1.toAbsolutePath().toString());
                    builder.startElement(new QName("checkpoint", CheckpointModule.NAMESPACE_URI), attrs);
                    // Marshalling must happen between startElement and endElement; moved outside
                    // them, the descriptor would land as a sibling rather than a child.
                    marshaller.marshal(checkpoint._2, receiver);
                    builder.endElement();
                }

                // Closes the checkpoints root; an empty list still yields an empty checkpoints
                // element.
                builder.endElement();
                builder.endDocument();

                // The result has the form checkpoints, then one checkpoint element with a path
                // attribute per entry, each wrapping that entry's marshalled descriptor, in the
                // order the manager returned them.
                return builder.getDocument();
            } catch (final JAXBException e) {
                // A marshalling failure is reported under the same list error code as a failure
                // inside the manager.
                throw new XPathException(this, CheckpointModule.LIST_CHECKPOINTS_ERROR, e);
            } finally {
                this.context.popDocumentContext();
            }
        } catch (final CheckpointException e) {
            throw new XPathException(this, CheckpointModule.LIST_CHECKPOINTS_ERROR, e);
        }
    }

    private void removeCheckpoint(final Sequence[] args) throws XPathException {
        Path checkpointsDir;
        String checkpointId;
        // With two arguments the directory comes first and the id second; with one, the only
        // argument is the id and the directory is left null.
        if (args.length == 2) {
            checkpointsDir = Paths.get(args[0].getStringValue());
            checkpointId = args[1].getStringValue();
        } else {
            checkpointId = args[0].getStringValue();
            checkpointsDir = null;
        }

        final CheckpointManager checkpointManager = context.getBroker().getBrokerPool().getCheckpointManager();
        try {
            checkpointManager.removeCheckpoint(checkpointsDir, checkpointId);
        } catch (final CheckpointException e) {
            throw new XPathException(this, CheckpointModule.REMOVE_CHECKPOINT_ERROR, e);
        }
    }
}

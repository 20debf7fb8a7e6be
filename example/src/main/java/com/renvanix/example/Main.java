/*
 * Runs one module function, or makes one collection or document, against a database folder from
 * the command line, and gives tests the same evaluation path. main reads leading -d and -u option
 * pairs, joins the remaining arguments into the call text, and keeps a BrokerPool open just for
 * the single evaluate. evaluate handles mkcol and store itself. Any other call is split by CALL,
 * its arguments are turned into sequences by arguments, and its function is found among the three
 * modules by prefix and arity. The arguments are checked against the signature, the function is
 * built by reflection and run in a fresh transaction, and the result's type is checked last.
 */
package com.renvanix.example;

import com.renvanix.xquery.modules.backup.BackupModule;
import com.renvanix.xquery.modules.checkpoint.CheckpointModule;
import com.renvanix.xquery.modules.metadata.MetadataModule;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.exist.security.Subject;
import org.exist.storage.BrokerPool;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;
import org.exist.xquery.AbstractInternalModule;
import org.exist.xquery.BasicFunction;
import org.exist.xquery.FunctionDef;
import org.exist.xquery.FunctionSignature;
import org.exist.xquery.XPathException;
import org.exist.xquery.XQueryContext;
import org.exist.xquery.value.BooleanValue;
import org.exist.xquery.value.Sequence;
import org.exist.xquery.value.StringValue;
import org.exist.xquery.value.ValueSequence;

/**
 * The example host: does the database's part for the three modules. It opens the database, loads
 * the modules and evaluates one call, given as {@code [-d DATA_DIR] [-u USER] CALL}, where CALL is
 * {@code mkcol URI}, {@code store URI} or {@code prefix:name(arg, ...)} with string literals,
 * {@code true()}, {@code false()}, {@code ()} or parenthesised lists of string literals as
 * arguments.
 */
public final class Main {

    /**
     * Group 1 is the prefix, group 2 the local name and group 3 all text between the first "(" and
     * the last ")", because the greedy .* runs to the final parenthesis. The hyphen in the name
     * classes allows names such as collection-uris. For example, checkpoint:remove("d", "x") gives
     * checkpoint, remove and "d", "x".
     */
    private static final Pattern CALL = Pattern.compile("\\s*([\\w-]+):([\\w-]+)\\((.*)\\)\\s*", Pattern.DOTALL);
    /**
     * One argument, then a comma before the next one or the end.
     */
    private static final Pattern ARGUMENT = Pattern.compile("\\s*(?:\"([^\"]*)\"|\\(\\s*((?:\"[^\"]*\"\\s*(?:,\\s*\"[^\"]*\"\\s*)*)?)\\)|(true|false)\\(\\))\\s*(?:,(?=\\s*[\"(tf])|$)");
    /**
     * Picks each quoted string out of a list argument's group 2.
     */
    private static final Pattern LITERAL = Pattern.compile("\"([^\"]*)\"");

    private Main() {
    }

    /**
     * Options are read only as leading pairs, and the loop stops at the first word that is neither
     * -d nor -u or that has no value after it. For example, -u guest checkpoint:list() sets user
     * to guest and leaves i at 2. A lone trailing -d becomes part of the call.
     */
    public static void main(final String[] args) {
        Path dataDir = Paths.get("data");
        String user = "admin";
        int i = 0;
        for (; i + 1 < args.length && (args[i].equals("-d") || args[i].equals("-u")); i += 2) {
            if (args[i].equals("-d")) {
                dataDir = Paths.get(args[i + 1]);
            } else {
                user = args[i + 1];
            }
        }
        // try-with-resources closes the pool before the catch block runs, so the pool is closed
        // even on the error path that exits.
        try (final BrokerPool pool = new BrokerPool(dataDir)) {
            // The shell splits the call at spaces, so the words are joined back with single
            // spaces. With no words left the call is empty and evaluate rejects it as malformed.
            final String result = String.valueOf(evaluate(pool, user, String.join(" ", List.of(args).subList(i, args.length))));
            // An empty result, such as the one checkpoint:remove gives, prints nothing rather than
            // a blank line.
            if (!result.isEmpty()) {
                System.out.println(result);
            }
        } catch (final XPathException | IOException | IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Evaluates one call as the user: mkcol or store gives the new resource's UUID, a function call
     * its result. An unknown function or a malformed call throws IllegalArgumentException, and an
     * argument or result that does not match the function's signature an XPTY0004 XPathException.
     */
    public static Sequence evaluate(final BrokerPool pool, final String user, final String call) throws XPathException, IOException {
        final DBBroker broker = pool.getBroker();
        // The trailing space is part of the test, so a word such as mkcolx falls through to CALL.
        // Both commands are checked before CALL, so their URIs never reach the regex.
        if (call.startsWith("mkcol ")) {
            return new StringValue(broker.createCollection(call.substring(6).trim()).getUUID().toString());
        }
        if (call.startsWith("store ")) {
            return new StringValue(broker.storeDocument(call.substring(6).trim()).getUUID().toString());
        }

        // matches() must cover the whole text, so stray text outside name(...) makes the call
        // malformed.
        final Matcher matcher = CALL.matcher(call);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Malformed call: " + call);
        }
        final List<Sequence> arguments = arguments(matcher.group(3));
        // The arity is the number of parsed arguments. For example, three literals passed to
        // checkpoint:list give checkpoint:list#3, which is used in the error messages.
        final String name = matcher.group(1) + ":" + matcher.group(2) + "#" + arguments.size();

        // The modules are made anew for every call, with empty parameter maps. The first module
        // whose default prefix equals the call's prefix and that defines the local name at this
        // arity wins. An unknown prefix, name or arity all end in the same
        // IllegalArgumentException.
        final FunctionDef def = List.of(new BackupModule(Map.of()), new CheckpointModule(Map.of()), new MetadataModule(Map.of())).stream()
                .filter(module -> module.getDefaultPrefix().equals(matcher.group(1)))
                .map(module -> module.getFunctionDef(matcher.group(2), arguments.size()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown function: " + name));

        final FunctionSignature signature = def.getSignature();
        // Every argument is checked before anything runs, so a wrong type never reaches the
        // function. The label reads, for example, "Argument 2 of backup:create#2".
        for (int i = 0; i < arguments.size(); i++) {
            signature.getArgumentTypes()[i].checkType(arguments.get(i), "Argument " + (i + 1) + " of " + name);
        }

        // Each call gets its own transaction, and a context that binds the broker, the named user
        // and that transaction.
        final Txn transaction = new Txn();
        final XQueryContext context = new XQueryContext(broker, new Subject(user), transaction);
        final BasicFunction function;
        try {
            // The implementing class must have a public (XQueryContext, FunctionSignature)
            // constructor. Any reflection failure becomes an IllegalStateException.
            function = def.getImplementingClass().getConstructor(XQueryContext.class, FunctionSignature.class).newInstance(context, signature);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + name, e);
        }
        final Sequence result = function.eval(broker, transaction, arguments.toArray(new Sequence[0]), null);
        // The return type is checked only after eval has run, so any change the function made has
        // already happened when this check fails.
        signature.getReturnType().checkType(result, "The result of " + name);
        return result;
    }

    /**
     * Parses the comma-separated arguments: a string literal gives a string, true() or false() a
     * boolean, a parenthesised list of string literals a sequence.
     */
    private static List<Sequence> arguments(final String argumentText) {
        // Stripping lets name() or name(  ) give zero arguments, because the loop then never runs.
        final String text = argumentText.strip();
        final List<Sequence> arguments = new ArrayList<>();
        final Matcher argument = ARGUMENT.matcher(text);
        // Each pass anchors the match at pos with region and lookingAt, so no text can be skipped
        // between arguments. For example, "x", true() first matches "x", with its comma, ending at
        // 4, and then matches true() up to the end, ending at 11.
        for (int pos = 0; pos < text.length(); pos = argument.end()) {
            if (!argument.region(pos, text.length()).lookingAt()) {
                throw new IllegalArgumentException("Malformed arguments: " + text);
            }
            // An empty literal "" gives an empty string, not null, so it takes this branch.
            if (argument.group(1) != null) {
                arguments.add(new StringValue(argument.group(1)));
            } else if (argument.group(3) != null) {
                arguments.add(new BooleanValue(Boolean.parseBoolean(argument.group(3))));
            } else {
                // Group 2 always takes part in a list match, so () gives an empty sequence and not
                // a missing argument.
                final ValueSequence items = new ValueSequence();
                final Matcher literal = LITERAL.matcher(argument.group(2));
                while (literal.find()) {
                    items.add(new StringValue(literal.group(1)));
                }
                arguments.add(items);
            }
        }
        return arguments;
    }
}

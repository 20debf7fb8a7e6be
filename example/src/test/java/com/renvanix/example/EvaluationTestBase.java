/*
 * Gives each test a fresh, empty database and two helpers that go through Main.evaluate, the same
 * path the command line takes, so module functions are tested end to end.
 */
package com.renvanix.example;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;

import org.exist.storage.BrokerPool;
import org.exist.xquery.XPathException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the database on a temporary data folder for each test, and evaluates calls as the example
 * does.
 */
public abstract class EvaluationTestBase {

    /**
     * JUnit makes a new folder for each test, so no test sees another's checkpoints, backups or
     * metadata.
     */
    @TempDir
    protected Path dataDir;

    private BrokerPool pool;

    @BeforeEach
    void openPool() throws IOException {
        pool = new BrokerPool(dataDir);
    }

    @AfterEach
    void closePool() {
        pool.close();
    }

    /**
     * Evaluates the call as admin, and returns what the example prints.
     */
    protected String eval(final String call) throws XPathException, IOException {
        // This is what main prints, except that main skips printing an empty result.
        return String.valueOf(Main.evaluate(pool, "admin", call));
    }

    /**
     * Evaluates a call that must fail as the user, and returns its error code.
     */
    protected String errorCode(final String user, final String call) {
        // The test fails if the call succeeds or throws anything else. Error codes without a
        // prefix print bare, for example EXXQDY0005.
        return assertThrows(XPathException.class, () -> Main.evaluate(pool, user, call)).getErrorCode().getErrorQName().toString();
    }
}

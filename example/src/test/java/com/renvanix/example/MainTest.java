/*
 * Checks that calls evaluate cannot match to a module function, or whose argument text ARGUMENT
 * cannot parse, are refused with IllegalArgumentException rather than an XPathException.
 */
package com.renvanix.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MainTest extends EvaluationTestBase {

    @Test
    void unknownFunctionsAndMalformedCallsAreRefused() {
        assertEquals("Unknown function: nope:nothing#0", assertThrows(IllegalArgumentException.class, () -> eval("nope:nothing()")).getMessage());
        // checkpoint:list exists, but not at arity 3, so the message names the arity.
        assertEquals("Unknown function: checkpoint:list#3", assertThrows(IllegalArgumentException.class, () -> eval("checkpoint:list(\"a\", \"b\", \"c\")")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> eval("checkpoint:list("));
        // A trailing comma fails ARGUMENT's lookahead, and a missing comma fails the next line.
        assertThrows(IllegalArgumentException.class, () -> eval("checkpoint:list(\"a\",)"));
        assertThrows(IllegalArgumentException.class, () -> eval("checkpoint:list(\"a\" \"b\")"));
    }
}

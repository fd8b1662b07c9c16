package com.atlassian.ers.sdk.service.validator;

import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

final class ValidatorAssertions {

    private ValidatorAssertions() {
    }

    /** The call must throw IllegalArgumentException with the expected part in its message. */
    static void assertRejected(String expected, Executable call) {
        String message = assertThrows(IllegalArgumentException.class, call).getMessage();
        assertTrue(message.contains(expected), message);
    }
}

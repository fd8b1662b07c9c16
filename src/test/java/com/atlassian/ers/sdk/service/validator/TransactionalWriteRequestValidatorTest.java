/*
 * Checks that TransactionalWriteRequestValidator.validate rejects a null request, an empty one and
 * each write kind with a null or malformed element, and accepts a request that holds one write of
 * every kind. Each bad case is built through the tx helper and paired with a part of the message
 * expected from ValidatorAssertions.assertRejected, which demands an IllegalArgumentException.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.stream.Stream;

import static com.atlassian.ers.sdk.service.validator.ValidatorAssertions.assertRejected;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class TransactionalWriteRequestValidatorTest {

    /**
     * One shared condition on property p, used both as a valid check condition and as the optional
     * condition on the accepted create.
     */
    private static final Condition EXISTS = Condition.of("p", Condition.ComparisonOperator.EXISTS);

    private static TransactionalWriteRequest.Builder tx() {
        return TransactionalWriteRequest.builder();
    }

    /**
     * Each request breaks exactly one rule. The SchemaInfo cases pass JDK types that lack the
     * annotation: a plain Object to create and String.class to delete.
     */
    static Stream<Arguments> badRequests() {
        return Stream.of(
                Arguments.of(null, "Request must not be null"),
                Arguments.of(tx().build(), "At least one write request must be provided"),
                Arguments.of(tx().create(null).build(), "CreateRequest must not be null"),
                Arguments.of(tx().create(new Object()).build(), "SchemaInfo annotation is required"),
                Arguments.of(tx().replace(null).build(), "ReplaceRequest must not be null"),
                Arguments.of(tx().partialUpdate(null).build(), "PartialUpdateRequest must not be null"),
                Arguments.of(tx().delete(null, Item.class).build(), "DeleteRequest must not be null"),
                Arguments.of(tx().delete("d", String.class).build(), "SchemaInfo annotation is required"),
                Arguments.of(tx().check(null, Item.class, EXISTS).build(), "CheckRequest must not be null"),
                Arguments.of(tx().check("c", Item.class, null).build(), "CheckRequest must have a condition"));
    }

    @ParameterizedTest
    @MethodSource("badRequests")
    void rejectsTheRequest(TransactionalWriteRequest request, String expected) {
        // The case fails unless the thrown message contains the expected part, so a rejection
        // raised by a different rule with a different message does not count as a pass.
        assertRejected(expected, () -> TransactionalWriteRequestValidator.validate(request));
    }

    @Test
    void acceptsOneOfEachKind() {
        // All five kinds are chained into a single request, so this shows that validate accepts
        // them together. Create here carries a condition and replace does not.
        assertDoesNotThrow(() -> TransactionalWriteRequestValidator.validate(tx().create(new Item(), EXISTS)
                .replace(new Item()).partialUpdate(PartialUpdateRequest.builder(Item.class).id("i").set("count", 2).build())
                .delete("d", Item.class).check("c", Item.class, EXISTS).build()));
    }
}

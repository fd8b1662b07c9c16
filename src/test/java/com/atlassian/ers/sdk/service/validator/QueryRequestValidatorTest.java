/*
 * Feeds query requests to the query validator and checks that each bad one is refused with its
 * message. The cases cover a null request, a missing schema, a missing or unknown index name, and
 * a hash value count that differs from the index's hash fields.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.SampleModels.Bare;
import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.QueryIndexes;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.HashValue;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.stream.Stream;

import static com.atlassian.ers.sdk.service.validator.ValidatorAssertions.assertRejected;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class QueryRequestValidatorTest {

    /**
     * Declares two indexes, one with a single hash field and two with two, so hash counts can be
     * checked per index.
     */
    @SchemaInfo(schemaType = "m", schemaVersion = "1")
    @QueryIndexes({@QueryIndex(indexName = "one", hashFields = "a"), @QueryIndex(indexName = "two", hashFields = {"a", "b"})})
    static class Multi { @NodeId String id; }

    /**
     * byowner and byOwner differ only in case. The first is refused as unknown, while byOwner
     * passes the name check and fails on count with 0 hash values, so names are matched
     * case-sensitively.
     */
    static Stream<Arguments> badQueries() {
        return Stream.of(
                Arguments.of(null, "QueryRequest must not be null"),
                Arguments.of(QueryRequest.forClass(DomainModelValidatorTest.NoSchema.class).indexName("one"), "SchemaInfo annotation is required"),
                Arguments.of(QueryRequest.forClass(Item.class), "Index must be specified"),
                Arguments.of(QueryRequest.forClass(Item.class).indexName("byowner").hashValue(HashValue.of("a")),
                        "Index name byowner is not present in the specified query index(es)"),
                Arguments.of(QueryRequest.forClass(Item.class).indexName("byOwner"), "Expected: 1, Found: 0"),
                Arguments.of(QueryRequest.forClass(Multi.class).indexName("three"), "Index name three is not present"),
                Arguments.of(QueryRequest.forClass(Multi.class).indexName("two").hashValue(HashValue.of("x")),
                        "Expected: 2, Found: 1"));
    }

    @ParameterizedTest
    @MethodSource("badQueries")
    void rejectsTheQuery(QueryRequest<?> request, String expected) {
        assertRejected(expected, () -> QueryRequestValidator.validate(request));
    }

    @Test
    void acceptsAQueryOnADeclaredIndexWithItsHashCount() {
        // HashValue.of with two values gives index two the two hash values its two hash fields
        // need.
        assertDoesNotThrow(() -> QueryRequestValidator.validate(
                QueryRequest.forClass(Multi.class).indexName("two").hashValue(HashValue.of("x", 2))));
        // a model that declares no index takes any index name
        assertDoesNotThrow(() -> QueryRequestValidator.validate(QueryRequest.forClass(Bare.class).indexName("any")));
    }
}

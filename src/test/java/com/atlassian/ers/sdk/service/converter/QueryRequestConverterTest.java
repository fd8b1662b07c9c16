/*
 * Checks that QueryRequestConverter maps a QueryRequest onto a QueryNodesRequest. The schema type
 * comes from the model class, and the index, hash, limit, page key and order are copied over. A
 * range value becomes one named comparison and a filter condition becomes nested and/or
 * expressions. The properties to return are built from the model's ErsProperty fields. Built parts
 * are compared as Jackson trees against expected JSON.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.SampleModels.Bare;
import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.HashValue;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import com.atlassian.ers.sdk.service.models.RangeValue;
import com.atlassian.ers.sdk.service.models.RangeValue.Operation;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static com.atlassian.ers.sdk.service.models.Condition.ComparisonOperator.BEGINS_WITH;
import static com.atlassian.ers.sdk.service.models.Condition.ComparisonOperator.BETWEEN;
import static com.atlassian.ers.sdk.service.models.Condition.ComparisonOperator.NOT_EXISTS;
import static org.junit.jupiter.api.Assertions.assertEquals;

class QueryRequestConverterTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Object equality in JsonNode trees ignores field order, so the expected JSON may list keys in
     * any order.
     */
    private static void assertJson(String expected, Object built) throws Exception {
        assertEquals(MAPPER.readTree(expected), MAPPER.valueToTree(built));
    }

    /**
     * One case per Operation: each becomes its camel-case key holding the values as a list, and
     * BETWEEN nests inclusive start and end lists.
     */
    static Stream<Arguments> ranges() {
        return Stream.of(
                Arguments.of(RangeValue.of(Operation.EQUAL_TO, 1), "{'equalTo': [1]}"),
                Arguments.of(RangeValue.of(Operation.LESS_THAN, 1), "{'lessThan': [1]}"),
                Arguments.of(RangeValue.of(Operation.GREATER_THAN, 1), "{'greaterThan': [1]}"),
                Arguments.of(RangeValue.of(Operation.LESS_THAN_OR_EQUAL_TO, 1), "{'lessThanOrEqualTo': [1]}"),
                Arguments.of(RangeValue.of(Operation.GREATER_THAN_OR_EQUAL_TO, 1), "{'greaterThanOrEqualTo': [1]}"),
                Arguments.of(RangeValue.of(Operation.BEGINS_WITH, 1), "{'beginsWith': [1]}"),
                Arguments.of(RangeValue.between(List.of("a"), List.of("z")),
                        "{'between': {'startInclusive': ['a'], 'endInclusive': ['z']}}"));
    }

    @ParameterizedTest
    @MethodSource("ranges")
    void rangeOperationBecomesItsComparison(RangeValue range, String expected) throws Exception {
        // Only the range is set, and the converter still builds a request without an index or
        // hash.
        QueryNodesRequest request = QueryRequestConverter.convertToQueryNodesRequest(
                QueryRequest.forClass(Item.class).rangeValue(range), Item.class);

        // The cases use single quotes to avoid escaping in Java strings; they are swapped for
        // double quotes before parsing.
        assertJson(expected.replace('\'', '"'), request.getRangeValue());
    }

    @Test
    void copiesTheQueryAndNestsAndOrFilters() throws Exception {
        QueryNodesRequest request = QueryRequestConverter.convertToQueryNodesRequest(QueryRequest.forClass(Item.class)
                .indexName("byOwner").hashValue(HashValue.of("ann", 2)).limit(10).nextPageKey("k2")
                .descendingOrder(true)
                .filterCondition(Condition.and(Condition.of("count", NOT_EXISTS),
                        Condition.or(Condition.of("total", BETWEEN, 3, 7), Condition.of("owner_name", BEGINS_WITH, 12)))),
                Item.class);

        assertEquals("item", request.getType());
        assertEquals("byOwner", request.getIndex());
        // Two hash values go out as a list in their given order.
        assertEquals(List.of("ann", 2), request.getHashValue());
        assertEquals(10, request.getLimit());
        // The page key is sent as paginationKey and descending order as reverse.
        assertEquals("k2", request.getPaginationKey());
        assertEquals(true, request.getReverse());
        // Every annotated property appears under its ERS name, so owner appears as owner_name,
        // while note and the system fields are absent. Set.copyOf ignores the order the converter
        // returns them in.
        assertEquals(Set.of("active", "count", "total", "score", "owner_name", "createdAt", "ref", "color", "tags",
                "codes", "attrs", "extra"), Set.copyOf(request.getPropertiesToReturn()));
        // A filter BETWEEN sends a scalar start and end rather than lists. NOT_EXISTS becomes
        // notExists true, and the BEGINS_WITH number 12 is sent as the text "12".
        assertJson("""
                {"and": [{"property": "count", "notExists": true}, {"or": [
                 {"property": "total", "between": {"startInclusive": 3, "endInclusive": 7}},
                 {"property": "owner_name", "beginsWith": "12"}]}]}""", request.getFilters());
    }

    @Test
    void singleHashIsSentAsItsValueAndAModelWithoutPropertiesAsksForThePlaceholder() {
        // With one hash value the request carries the bare value rather than a one-element list.
        assertEquals("ann", QueryRequestConverter.convertToQueryNodesRequest(
                QueryRequest.forClass(Item.class).hashValue(HashValue.of("ann")), Item.class).getHashValue());
        // Bare has no ErsProperty fields, yet the properties to return hold a single empty-string
        // placeholder rather than being empty.
        assertEquals(List.of(""), QueryRequestConverter.convertToQueryNodesRequest(
                QueryRequest.forClass(Bare.class), Bare.class).getPropertiesToReturn());
    }
}

package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.models.QueryResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A converter class to convert {@link JsonNode} to {@link QueryResponse}.
 */
public class QueryResponseConverter {

    /**
     * Constant for nodes key in json response.
     */
    protected static final String JSON_KEY_NODES = "nodes";
    /**
     * Constant for next pagination key in json response.
     */
    protected static final String JSON_KEY_NEXT_PAGINATION = "nextPaginationKey";

    private QueryResponseConverter() {
    }

    /**
     * Converts the given {@link JsonNode} to {@link QueryResponse}.
     *
     * @param jsonNode         the {@link JsonNode} containing the json response.
     * @param domainModelClass the domain model class that represents the ERS details.
     * @param <T>              the type of the object.
     * @return the {@link QueryResponse}.
     */
    public static <T> QueryResponse<T> convertToQueryResponse(JsonNode jsonNode, Class<T> domainModelClass) {

        // Results keep the order of the response array. A missing or non-array nodes entry gives
        // an empty list rather than an error.
        List<T> results = new ArrayList<>();
        if (!Utils.isMissingJsonNode(jsonNode, JSON_KEY_NODES)) {
            JsonNode nodes = jsonNode.get(JSON_KEY_NODES);
            if (nodes.isArray()) {
                for (JsonNode node : nodes) {
                    results.add(NodeToDomainModelConverter.convert(node, domainModelClass));
                }
            }
        }

        String nextPageKey = null;
        // if there are no more keys in the pagination - the key will be absent
        if (!Utils.isMissingJsonNode(jsonNode, JSON_KEY_NEXT_PAGINATION)) {
            // asText gives the text form of whatever node is present. The key stays null only when
            // the entry is absent.
            nextPageKey = jsonNode.get(JSON_KEY_NEXT_PAGINATION).asText();
        }

        return new QueryResponse<>(results, nextPageKey);
    }
}

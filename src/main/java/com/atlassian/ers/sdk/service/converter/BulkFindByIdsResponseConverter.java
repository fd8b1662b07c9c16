/*
 * Turns a batch reply into typed entities and not-found ids. Each entry under "nodes" goes through
 * NodeToDomainModelConverter, and each entry under "notFoundIds" is kept as text.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.models.BulkFindByIdsResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a batch reply, {"nodes":[…],"notFoundIds":[…]}, to a {@link BulkFindByIdsResponse}.
 */
public class BulkFindByIdsResponseConverter {

    private BulkFindByIdsResponseConverter() {
    }

    public static <T> BulkFindByIdsResponse<T> convertToBulkFindByIdsResponse(JsonNode jsonNode,
                                                                              Class<T> domainModelClass) {
        final List<T> entities = new ArrayList<>();
        // path gives a missing node when the key is absent, and iterating it does nothing, so a
        // reply without "nodes" yields an empty list.
        jsonNode.path("nodes").forEach(node -> entities.add(NodeToDomainModelConverter.convert(node, domainModelClass)));
        final List<String> notFoundIds = new ArrayList<>();
        // asText turns a non-text id, such as the number 7, into "7".
        jsonNode.path("notFoundIds").forEach(id -> notFoundIds.add(id.asText()));
        return new BulkFindByIdsResponse<>(entities, notFoundIds);
    }
}

/*
 * Maps a transactional write reply onto per-kind lists of id and version pairs. Creates and
 * replaces come back together under createNodes, so the request is needed to know where the
 * creates end. Updates, deletes and checks are read from their own keys.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.models.TransactionalOperationResponse;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a transactional write reply to a {@link TransactionalWriteResponse}.
 */
public class TransactionalWriteResponseConverter {

    private TransactionalWriteResponseConverter() {
    }

    /**
     * The reply lists creates and replaces together, creates first, as
     * TransactionalWriteRequestConverter sends them, so the request's create count splits that list.
     */
    public static TransactionalWriteResponse convertToTransactionalWriteResponse(JsonNode jsonNode,
                                                                                 TransactionalWriteRequest request) {
        // Creates and replaces share the reply's createNodes list, with creates first.
        final List<TransactionalOperationResponse> createAndReplaceResponses = operationResponses(jsonNode, "createNodes");
        final int createCount = request.getCreateRequests().size();
        final TransactionalWriteResponse response = new TransactionalWriteResponse();
        // For 1 create and 2 replaces, 3 entries split into [0,1) for creates and [1,3) for
        // replaces. The sublists are views of one list. A reply with fewer entries than creates
        // makes subList throw IndexOutOfBoundsException.
        response.setCreateResponses(createAndReplaceResponses.subList(0, createCount));
        response.setReplaceResponses(createAndReplaceResponses.subList(createCount, createAndReplaceResponses.size()));
        response.setPartialUpdateResponses(operationResponses(jsonNode, "updateNodes"));
        response.setDeleteResponses(operationResponses(jsonNode, "deleteNodes"));
        response.setCheckResponses(operationResponses(jsonNode, "checkNodes"));
        return response;
    }

    /**
     * A missing key gives an empty list. A missing id becomes "" through asText, and a missing
     * version becomes 0 through asLong.
     */
    private static List<TransactionalOperationResponse> operationResponses(JsonNode jsonNode, String key) {
        final List<TransactionalOperationResponse> responses = new ArrayList<>();
        jsonNode.path(key).forEach(operation -> responses.add(
                new TransactionalOperationResponse(operation.path("id").asText(), operation.path("version").asLong())));
        return responses;
    }
}

/*
 * Checks how the converter maps one raw JSON write result onto per-kind response lists. It uses
 * the request that produced the result to decide which created nodes belong to creates and which
 * belong to replaces.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.models.TransactionalOperationResponse;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TransactionalWriteResponseConverterTest {

    @Test
    void createsTakeTheHeadOfCreateNodesAndReplacesTheRest() throws Exception {
        // The replace is added before both creates, yet its result is taken from the end of
        // createNodes. So the split follows how many creates the request holds, not the order they
        // were added in.
        TransactionalWriteRequest request = TransactionalWriteRequest.builder()
                .replace(new Item()).create(new Item()).create(new Item()).delete("d", Item.class).build();

        TransactionalWriteResponse response = TransactionalWriteResponseConverter.convertToTransactionalWriteResponse(
                new ObjectMapper().readTree("""
                        {"createNodes": [{"id": "a", "version": 1}, {"id": "b", "version": 2}, {"id": "c", "version": 3}],
                         "updateNodes": [{"id": "u", "version": 4}], "deleteNodes": [{"id": "d", "version": 5}]}"""),
                request);

        // The two creates claim the first two of the three create nodes, a and b, and the one left
        // over, c, becomes the replace's result.
        assertEquals(List.of(new TransactionalOperationResponse("a", 1L), new TransactionalOperationResponse("b", 2L)),
                response.getCreateResponses());
        assertEquals(List.of(new TransactionalOperationResponse("c", 3L)), response.getReplaceResponses());
        assertEquals(List.of(new TransactionalOperationResponse("u", 4L)), response.getPartialUpdateResponses());
        assertEquals(List.of(new TransactionalOperationResponse("d", 5L)), response.getDeleteResponses());
        // No check was requested, so check responses come back as an empty list rather than null.
        assertEquals(List.of(), response.getCheckResponses());
    }
}
